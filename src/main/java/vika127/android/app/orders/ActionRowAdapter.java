package vika127.android.app.orders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vika127.android.app.R;

/** The rows of a screen's list: one text each, with the same action buttons on every row. */
class ActionRowAdapter extends RecyclerView.Adapter<ActionRowAdapter.Row> {
    /** A tap on a row (action -1) or on its action button of that index. */
    interface Listener {
        void onAction(int position, int action);
    }

    private final List<CharSequence> rows = new ArrayList<>();
    private final Listener listener;
    private String[] actions;

    ActionRowAdapter(Listener listener, String... actions) {
        this.listener = listener;
        this.actions = actions;
    }

    void setRows(List<? extends CharSequence> texts) {
        rows.clear();
        rows.addAll(texts);
        notifyDataSetChanged();
    }

    void setActions(String... actions) {
        this.actions = actions;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_action_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Row row, int position) {
        row.text.setText(rows.get(position));
        row.itemView.setOnClickListener(view -> listener.onAction(row.getAdapterPosition(), -1));
        row.actions.removeAllViews();
        for (int i = 0; i < actions.length; i++) {
            Button button = new Button(row.itemView.getContext());
            button.setText(actions[i]);
            int action = i;
            button.setOnClickListener(view -> listener.onAction(row.getAdapterPosition(), action));
            row.actions.addView(button);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class Row extends RecyclerView.ViewHolder {
        final TextView text;
        final LinearLayout actions;

        Row(View view) {
            super(view);
            text = view.findViewById(R.id.row_text);
            actions = view.findViewById(R.id.row_actions);
        }
    }
}
