/*
 * Lists price packages as selectable rows and highlights the one last tapped. A tap reports its
 * position to the OnItemClickListener, stores it in selectedPosition and rebinds all rows, so each
 * bind dims every row except the selected one.
 */
package com.lorlatia.make24.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlatia.make24.Classes;
import com.lorlatia.make24.R;
import com.lorlatia.methods.Methods;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class PackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



    private Activity activity;
    private List<Classes.PricePackage> mainItems;
    /**
     * -1 means no package is selected yet, so every row starts dimmed.
     */
    private int selectedPosition=-1;
    private OnItemClickListener listener;

    private Classes classes=new Classes();
    private Methods methods=new Methods();

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public PackageAdapter(Activity activity, List<Classes.PricePackage> list, OnItemClickListener listener) {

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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.package_row,parent,false);
        return classes.new PackageViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        Classes.PackageViewHolder viewHolder=(Classes.PackageViewHolder)holder;
        Classes.PricePackage pp = mainItems.get(position);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Listener'a tıklamayı bildir
                listener.onItemClick(position);
                // The listener is told before the selection changes; notifyDataSetChanged then
                // rebinds every row so the previously selected one is dimmed again.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });

        // The selected row is fully opaque and scaled up by 2%, others drop to half opacity at
        // normal scale; both branches set all three values because holders are recycled.
        if (position == selectedPosition) {
            viewHolder.itemView.setAlpha(1f);
            viewHolder.itemView.setScaleX(1.02f);
            viewHolder.itemView.setScaleY(1.02f);
        } else {
            viewHolder.itemView.setAlpha(0.5f);
            viewHolder.itemView.setScaleX(1f);
            viewHolder.itemView.setScaleY(1f);
        }

        viewHolder.count.setText(methods.ReplaceNumber(pp.getCount()));
        // The price is grouped in US format, so 1234.5 becomes 1,234.5, then the currency name is
        // appended and the whole string passes through ReplaceNumber.
        viewHolder.price.setText(methods.ReplaceNumber(NumberFormat.getNumberInstance(Locale.US).format(pp.getPrice()) + " " + pp.getCurrencyname()));

    }
}
