/*
 * Fills a flexbox grid of level cells for one card level, taking the cell count and the player's
 * progress from the shared ApplicationData. Each bind first picks a lock state and background by
 * comparing this adapter's level with playerCardLevel and the position with playerWordLevel. It
 * then colors up to three stars from the stored star count and sets the label for the guide cell,
 * the test cell at position 19, or a number. Clicks go to the OnItemClickListener with the bound
 * position, and every fourth cell starts a new flex line.
 */
package com.lorlatia.make24.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlatia.make24.ApplicationData;
import com.lorlatia.make24.Classes;
import com.lorlatia.make24.R;
import com.lorlatia.methods.Methods;
import com.google.android.flexbox.FlexboxLayoutManager;

public class LevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Application object cast once in the constructor; it supplies levelCount, playerCardLevel,
     * playerWordLevel and the per-level star records read on every bind.
     */
    private ApplicationData applicationData;
    private OnItemClickListener listener;

    private Classes classes=new Classes();
    private Methods methods=new Methods();

    /**
     * 1-based card level shown by this adapter: levels.get(level - 1) selects its star records,
     * and comparing it with playerCardLevel decides which cells are open.
     */
    private int level;


    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public LevelAdapter(Activity activity, int level, OnItemClickListener listener) {
        this.level = level;
        this.activity = activity;
        this.listener = listener;
        // Requires the activity's Application to be an ApplicationData, or this cast throws
        // ClassCastException.
        applicationData=(ApplicationData)activity.getApplication();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {

        // Every card level shows the same number of cells, the shared levelCount, whatever this
        // adapter's level is.
        return applicationData.levelCount;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.level_item,parent,false);
        return classes.new LevelViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        Classes.LevelViewHolder viewHolder=(Classes.LevelViewHolder)holder;

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured when the cell was bound is reported as is.
                listener.onItemClick(position);
            }
        });

        // Stars start unearned, since the current and locked cells below leave their colors as
        // they are and a recycled holder may still show another cell's stars.
        viewHolder.star1.setTextColor(ContextCompat.getColor(activity,R.color.lockedBack));
        viewHolder.star2.setTextColor(ContextCompat.getColor(activity,R.color.lockedBack));
        viewHolder.star3.setTextColor(ContextCompat.getColor(activity,R.color.lockedBack));

        //Kart seviyesi
        if (level < applicationData.playerCardLevel){

            // A finished card level opens every cell: the lock glyph is hidden and the label
            // shown.
            viewHolder.lock.setVisibility(View.GONE);
            viewHolder.text.setVisibility(View.VISIBLE);

            // The last cell, index levelCount - 1, gets a gray background and no star colors, so
            // its stars keep the unearned color from the reset above.
            if(position == applicationData.levelCount -1){

                viewHolder.background.setBackgroundResource(R.drawable.gray_button);

            }else {

                // Other cells read their star count: 1 lights the first star, 2 the first two, and
                // any other value, including 0, lights all three.
                viewHolder.background.setBackgroundResource(R.drawable.light_green_button);



                //levels
                if (applicationData.levels.get(this.level -1).get(position).getStars() == 1) {

                    viewHolder.star1.setTextColor(ContextCompat.getColor(activity,R.color.trophyColor));
                    viewHolder.star2.setTextColor(ContextCompat.getColor(activity,R.color.lockedBack));
                    viewHolder.star3.setTextColor(ContextCompat.getColor(activity,R.color.lockedBack));

                } else if (applicationData.levels.get(this.level -1).get(position).getStars() == 2) {

                    viewHolder.star1.setTextColor(ContextCompat.getColor(activity,R.color.trophyColor));
                    viewHolder.star2.setTextColor(ContextCompat.getColor(activity,R.color.trophyColor));
                    viewHolder.star3.setTextColor(ContextCompat.getColor(activity,R.color.lockedBack));

                } else {

                    viewHolder.star1.setTextColor(ContextCompat.getColor(activity,R.color.trophyColor));
                    viewHolder.star2.setTextColor(ContextCompat.getColor(activity,R.color.trophyColor));
                    viewHolder.star3.setTextColor(ContextCompat.getColor(activity,R.color.trophyColor));

                }
            }

        }else if (this.level == applicationData.playerCardLevel){

            //Kelime seviyesi

            if (position < applicationData.playerWordLevel){

                // On the current card level only cells below playerWordLevel open; with
                // playerWordLevel 5, positions 0 to 4 are open and 5 onward locked.
                viewHolder.lock.setVisibility(View.GONE);
                viewHolder.text.setVisibility(View.VISIBLE);

                //levels
                if(position == applicationData.playerWordLevel -1){

                    // The newest open cell, playerWordLevel - 1, is marked dark green and its
                    // stars stay unearned.
                    viewHolder.background.setBackgroundResource(R.drawable.dark_green_button);

                }else {

                    // Earlier cells of the current level color their stars by the same 1, 2,
                    // otherwise-three rule.
                    viewHolder.background.setBackgroundResource(R.drawable.light_green_button);


                    if (applicationData.levels.get(this.level -1).get(position).getStars() == 1) {

                        viewHolder.star1.setTextColor(ContextCompat.getColor(activity,R.color.trophyColor));
                        viewHolder.star2.setTextColor(ContextCompat.getColor(activity,R.color.lockedBack));
                        viewHolder.star3.setTextColor(ContextCompat.getColor(activity,R.color.lockedBack));

                    } else if (applicationData.levels.get(this.level -1).get(position).getStars() == 2) {

                        viewHolder.star1.setTextColor(ContextCompat.getColor(activity,R.color.trophyColor));
                        viewHolder.star2.setTextColor(ContextCompat.getColor(activity,R.color.trophyColor));
                        viewHolder.star3.setTextColor(ContextCompat.getColor(activity,R.color.lockedBack));

                    } else {

                        viewHolder.star1.setTextColor(ContextCompat.getColor(activity,R.color.trophyColor));
                        viewHolder.star2.setTextColor(ContextCompat.getColor(activity,R.color.trophyColor));
                        viewHolder.star3.setTextColor(ContextCompat.getColor(activity,R.color.trophyColor));

                    }

                }

            }else{

                // Cells past the player's progress show the lock glyph in white on gray and hide
                // the label.
                viewHolder.lock.setVisibility(View.VISIBLE);
                viewHolder.lock.setText(activity.getString(R.string.lockIcon));
                viewHolder.lock.setTextColor(ContextCompat.getColor(activity,R.color.white));
                viewHolder.text.setVisibility(View.GONE);
                viewHolder.background.setBackgroundResource(R.drawable.gray_button);

            }



        }else{

            // Card levels above playerCardLevel are locked in every cell.
            viewHolder.lock.setVisibility(View.VISIBLE);
            viewHolder.lock.setText(activity.getString(R.string.lockIcon));
            viewHolder.lock.setTextColor(ContextCompat.getColor(activity,R.color.white));
            viewHolder.text.setVisibility(View.GONE);
            viewHolder.background.setBackgroundResource(R.drawable.gray_button);

        }



        //Guide, Test or number
        if (level == 1 && position == 0){

            //Guide
            viewHolder.text.setText(activity.getString(R.string.guide));
            // In card level 1 the first cell is the guide entry, labelled at the extra-large text
            // size with its stars hidden.
            viewHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.xlarge_text));
            viewHolder.star1.setVisibility(View.GONE);
            viewHolder.star2.setVisibility(View.GONE);
            viewHolder.star3.setVisibility(View.GONE);

        }else if (position == 19){

            //Test

            viewHolder.star1.setVisibility(View.GONE);
            viewHolder.star2.setVisibility(View.GONE);
            viewHolder.star3.setVisibility(View.GONE);

            // Position 19 never shows stars. For a finished card level it shows a tick in the lock
            // view; otherwise the exam label is shown and the lock view hidden, overriding the
            // locked look set above except for the gray background.
            if (this.level < applicationData.playerCardLevel) {
                viewHolder.lock.setVisibility(View.VISIBLE);
                viewHolder.lock.setText(activity.getString(R.string.tickIcon));
                viewHolder.lock.setTextColor(ContextCompat.getColor(activity, R.color.passedBorder));
                viewHolder.text.setVisibility(View.GONE);
            }else{
                viewHolder.text.setText(activity.getString(R.string.exam));
                viewHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.xlarge_text));
                viewHolder.lock.setVisibility(View.GONE);
                viewHolder.text.setVisibility(View.VISIBLE);
            }


        }else{

            //numbers
            if (level == 1){
                // Level 1 numbers from the position because position 0 is the guide: position 5
                // shows 5 there, while in other levels it shows 6. The number passes through
                // ReplaceNumber before display.
                viewHolder.text.setText(methods.ReplaceNumber(position));
            } else {
                viewHolder.text.setText(methods.ReplaceNumber(position + 1));
            }

            viewHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.xnormal_icon_size));
            // Stars are made visible again because a recycled holder may come from a guide or test
            // cell that hid them.
            viewHolder.star1.setVisibility(View.VISIBLE);
            viewHolder.star2.setVisibility(View.VISIBLE);
            viewHolder.star3.setVisibility(View.VISIBLE);

        }

        //Alt Alta ekleme
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
        // Flex lines break before every index divisible by 4, giving rows 0-3, 4-7 and so on. Both
        // branches set the flag because recycled layout params keep their previous value, and the
        // cast needs the RecyclerView to use a FlexboxLayoutManager.
        if (position % 4 == 0) {
            FlexboxLayoutManager.LayoutParams flexLayoutParams = (FlexboxLayoutManager.LayoutParams) layoutParams;
            flexLayoutParams.setWrapBefore(true);
            viewHolder.itemView.setLayoutParams(flexLayoutParams);
        } else {
            FlexboxLayoutManager.LayoutParams flexLayoutParams = (FlexboxLayoutManager.LayoutParams) layoutParams;
            flexLayoutParams.setWrapBefore(false);
            viewHolder.itemView.setLayoutParams(flexLayoutParams);
        }

    }


}
