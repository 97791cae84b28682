/*
 * Lists the definition options in the full-screen controller's menu. It holds the list, the
 * selected title and a click listener, and each bind hands all three to DefinitionViewHolder,
 * which colours the selected row and forwards taps. setDefinitions and setSelectedTitle rebind
 * every row through notifyDataSetChanged. Call setListener before rows bind, because each holder
 * captures the listener that is current at bind time.
 */
package com.cyveto.coplay.cloud.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyveto.coplay.bean.DefinitionDisplay;
import com.cyveto.coplay.cloud.R;
import com.cyveto.coplay.cloud.controller.IPlayController;

import java.util.ArrayList;

public final class DefinitionAdapter extends RecyclerView.Adapter {

    private Context context;

    private IPlayController.OnControllerListener listener;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DefinitionViewHolder viewHolder = (DefinitionViewHolder) holder;
        // The holder calls equals on selectedTitle, so setDefinitions must have supplied a
        // non-null title before any row binds.
        viewHolder.bind(definitions.get(position), selectedTitle, listener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.play_controller_definiton_item, null);
        return new DefinitionViewHolder(view);
    }

    public DefinitionAdapter(Context context) {
        this.context = context;
    }

    private ArrayList<DefinitionDisplay> definitions;

    private String selectedTitle;


    @Override
    public final int getItemCount() {
        // Before setDefinitions the list is null, which gives zero rows, so bind never runs.
        return definitions != null ? definitions.size() : 0;
    }

    public final void setDefinitions(ArrayList<DefinitionDisplay> definitions, String selectedTitle) {
        this.definitions = definitions;
        this.selectedTitle = selectedTitle;
        notifyDataSetChanged();
    }

    public final void setSelectedTitle(String selectedTitle) {
        this.selectedTitle = selectedTitle;
        notifyDataSetChanged();
    }


    public final void setListener(IPlayController.OnControllerListener listener) {
        this.listener = listener;
    }
}
