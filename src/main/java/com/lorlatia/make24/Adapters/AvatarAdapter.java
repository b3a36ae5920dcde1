/*
 * Builds avatarCount + myAvatarCount rows and maps each position into one of two id arrays. It
 * parses the id as an int and hands it to MainActivity.PopulateImage, so the host activity must be
 * a MainActivity and every id must be a decimal string. A click stores the row's position, rebinds
 * every row so the alpha follows the new selection, and then passes the id string to the listener.
 */
package com.lorlatia.make24.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlatia.make24.MainActivity;
import com.lorlatia.make24.R;

/**
 * Avatar picker rows: the regular avatars first, then the player's own. The selected row is shown
 * at full alpha, the others dimmed.
 */
public class AvatarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private int avatarCount;
    private int myAvatarCount;
    private String[] avatars;
    private String[] myAvatars;
    private OnItemClickListener listener;

    /**
     * Adapter position of the selected avatar, -1 while none is selected.
     */
    public int mSelectedPosition = -1;

    public interface OnItemClickListener {
        void onItemClick(String avatarId);
    }

    /**
     * The counts are not checked against the arrays: avatars needs at least avatarCount entries
     * and myAvatars at least myAvatarCount, or binding a row past their ends throws
     * ArrayIndexOutOfBoundsException.
     */
    public AvatarAdapter(Activity activity, int avatarCount, int myAvatarCount, String[] avatars, String[] myAvatars, OnItemClickListener listener) {
        this.activity = activity;
        this.avatarCount = avatarCount;
        this.myAvatarCount = myAvatarCount;
        this.avatars = avatars;
        this.myAvatars = myAvatars;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return avatarCount + myAvatarCount;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.avatar_row, parent, false);
        return new AvatarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        AvatarViewHolder viewHolder = (AvatarViewHolder) holder;
        // With avatarCount 2 and myAvatarCount 1, positions 0 and 1 read avatars[0] and
        // avatars[1], and position 2 reads myAvatars[2 - 2] = myAvatars[0]; Integer.parseInt on
        // the next line throws for a non-numeric id.
        final String avatarId = position < avatarCount ? avatars[position] : myAvatars[position - avatarCount];

        ((MainActivity) activity).PopulateImage(activity, Integer.parseInt(avatarId), viewHolder.avatarImage);
        // The alpha is set on every bind, so a recycled view never keeps the alpha of the row it
        // showed before.
        viewHolder.itemView.setAlpha(position == mSelectedPosition ? 1f : 0.4f);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured when the row is bound; notifyDataSetChanged then
                // rebinds all rows, dimming the previous selection to 0.4 and raising this one to
                // 1.
                mSelectedPosition = position;
                notifyDataSetChanged();
                // Runs after the selection is updated, and reports the avatar id, not the adapter
                // position.
                listener.onItemClick(avatarId);
            }
        });
    }

    private static class AvatarViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarImage;

        AvatarViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.avatarImage);
        }
    }
}
