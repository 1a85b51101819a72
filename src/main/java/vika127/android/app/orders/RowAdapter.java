package vika127.android.app.orders;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vika127.android.app.R;
import vika127.android.app.checkout.UiHelper;

/**
 * The rows of a screen's list: each a title, a subtitle and an image url (null: no image, "": the
 * no-image picture), and the same action buttons on every row, if any.
 */
public class RowAdapter extends RecyclerView.Adapter<RowAdapter.Holder> {

    public interface OnRowClick {
        void onRowClick(int position);
    }

    /** A tap on a row (action -1) or on its action button of that index. */
    public interface OnAction {
        void onAction(int position, int action);
    }

    private final int itemLayout;
    private List<String[]> rows;
    private final OnAction listener;
    private String[] actions = new String[0];

    public RowAdapter(int itemLayout, List<String[]> rows, OnRowClick onClick) {
        this.itemLayout = itemLayout;
        this.rows = rows;
        this.listener = onClick == null ? null : (position, action) -> onClick.onRowClick(position);
    }

    /** Rows of a list (item_row), none yet, each with the given action buttons. */
    public RowAdapter(OnAction listener, String... actions) {
        this.itemLayout = R.layout.item_row;
        this.rows = new ArrayList<>();
        this.listener = listener;
        this.actions = actions;
    }

    /** Shows other rows, keeping the list's place. */
    public void setRows(List<String[]> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    /** Shows rows of a title each, with no subtitle or image. */
    public void setTitles(List<String> titles) {
        List<String[]> rows = new ArrayList<>();
        for (String title : titles) {
            rows.add(new String[]{title, null, null});
        }
        setRows(rows);
    }

    public void setActions(String... actions) {
        this.actions = actions;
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
        holder.itemView.setOnClickListener(listener == null ? null : view -> listener.onAction(holder.getAdapterPosition(), -1));
        if (holder.actions != null) {
            holder.actions.removeAllViews();
            for (int i = 0; i < actions.length; i++) {
                Button button = new Button(holder.itemView.getContext());
                button.setText(actions[i]);
                int action = i;
                button.setOnClickListener(view -> listener.onAction(holder.getAdapterPosition(), action));
                holder.actions.addView(button);
            }
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final ImageView image;
        /** The action buttons' place; null in a card. */
        final LinearLayout actions;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.row_title);
            subtitle = view.findViewById(R.id.row_subtitle);
            image = view.findViewById(R.id.row_image);
            actions = view.findViewById(R.id.row_actions);
        }
    }
}
