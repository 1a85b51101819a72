package vika127.android.app.orders;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import vika127.android.app.R;
import vika127.android.app.checkout.UiHelper;

/** The rows of a screen's list: each a title, a subtitle and an image url (null: no image, "": the no-image picture). */
public class RowAdapter extends RecyclerView.Adapter<RowAdapter.Holder> {

    public interface OnRowClick {
        void onRowClick(int position);
    }

    private final int itemLayout;
    private List<String[]> rows;
    private final OnRowClick onClick;

    public RowAdapter(int itemLayout, List<String[]> rows, OnRowClick onClick) {
        this.itemLayout = itemLayout;
        this.rows = rows;
        this.onClick = onClick;
    }

    /** Shows other rows, keeping the list's place. */
    public void setRows(List<String[]> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String[] row = rows.get(position);
        holder.title.setText(Html.fromHtml(row[0] == null ? "" : row[0]));
        holder.title.setVisibility(TextUtils.isEmpty(row[0]) ? View.GONE : View.VISIBLE);
        holder.subtitle.setText(Html.fromHtml(row[1] == null ? "" : row[1]));
        holder.subtitle.setVisibility(TextUtils.isEmpty(row[1]) ? View.GONE : View.VISIBLE);
        holder.image.setVisibility(row[2] == null ? View.GONE : View.VISIBLE);
        if (TextUtils.isEmpty(row[2])) {
            holder.image.setImageResource(R.drawable.icon_product_no_image);
        } else {
            UiHelper.INSTANCE.loadImage(holder.itemView.getContext(), holder.image, row[2]);
        }
        holder.itemView.setOnClickListener(onClick == null ? null : view -> onClick.onRowClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final ImageView image;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.row_title);
            subtitle = view.findViewById(R.id.row_subtitle);
            image = view.findViewById(R.id.row_image);
        }
    }
}
