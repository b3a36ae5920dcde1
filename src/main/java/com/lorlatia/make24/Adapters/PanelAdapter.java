/*
 * Binds drawer menu rows from a list of PanelItem, showing each item's title and the text of its
 * icon string resource. Special display is keyed by item ID rather than position: ID 4 rotates the
 * icon, ID 3 swaps the icon for an image, and ID 13 shows a dot when the hosting MainActivity's
 * showDot flag is set. Clicks report the item's ID to the OnPanelClickListener.
 */
package com.lorlatia.make24.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlatia.make24.Classes;
import com.lorlatia.make24.MainActivity;
import com.lorlatia.make24.R;

import java.util.List;

public class PanelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<Classes.PanelItem> mainItems;
    private OnPanelClickListener listener;

    private Classes classes=new Classes();


    public interface OnPanelClickListener {
        void onItemClick(int position);
    }

    public PanelAdapter(Activity activity, List<Classes.PanelItem> list, OnPanelClickListener listener) {

        this.mainItems = list;
        this.activity = activity;
        this.listener = listener;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {

        return mainItems.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_row,parent,false);
        return classes.new PanelViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        Classes.PanelViewHolder viewHolder=(Classes.PanelViewHolder)holder;

        if(position <= mainItems.size()) {

            final Classes.PanelItem item = mainItems.get(position);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Clicks report the item's ID, not its row position, so the listener's
                    // position parameter receives an ID.
                    listener.onItemClick(item.getID());

                }
            });

            viewHolder.text.setText(item.getTitle());
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.image.setVisibility(View.GONE);
            // getIcon() returns a string resource id, and the text of that string is drawn as the
            // icon.
            viewHolder.icon.setText(activity.getString(item.getIcon()));

            // Every branch sets the rotation and both visibilities, since a recycled holder may
            // still carry another row's 180-degree rotation or hidden icon.
            if (item.getID() == 4){

                viewHolder.icon.setRotation(180);
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.image.setVisibility(View.GONE);

            }else if(item.getID() == 3) {

                viewHolder.icon.setRotation(0);
                viewHolder.icon.setVisibility(View.GONE);
                viewHolder.image.setVisibility(View.VISIBLE);

            }else {

                viewHolder.icon.setRotation(0);
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.image.setVisibility(View.GONE);

            }

            if (item.getID() == 13) {
                // The cast requires the adapter's activity to be a MainActivity for this row, and
                // showDot is read only at bind time, so a change appears after the row is rebound.
                if (((MainActivity)activity).showDot){
                    viewHolder.dot.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.dot.setVisibility(View.GONE);
                }
            }else{
                viewHolder.dot.setVisibility(View.GONE);
            }

        }

    }


}
