/*
 * Holds the value objects that the database and lists pass around, plus the view holders for three
 * row layouts. Every class is a non-static inner class, so each instance needs an enclosing
 * Classes object. The value classes take every field in the constructor and offer getters only, so
 * their fields cannot change after construction. Each view holder resolves its child views by id
 * once, when it is built, and the adapters then reuse those references on every bind.
 */
package com.lorlatia.make24;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Data and view holder classes. They are inner classes, created through an instance:
 * classes.new Level(...).
 */
public class Classes {

    /**
     * One row of the levels table: card level, question number, the four numbers, the guide
     * (the solution) and the stars earned.
     */
    public class Level {
        /**
         * All fields are private with no setters; a changed row needs a new Level.
         */
        private int level;
        private int number;
        private int num1;
        private int num2;
        private int num3;
        private int num4;
        /**
         * The text is stored as given with no format check; the tests store both "(5 - 2) x (8 ÷
         * 1)" and "8*6/2*1".
         */
        private String guide;
        private int stars;

        /**
         * Seven of the eight arguments are ints, so passing them in the wrong order still
         * compiles; the order is level, number, then num1 to num4.
         */
        public Level(int level, int number, int num1, int num2, int num3, int num4, String guide, int stars) {
            this.level = level;
            this.number = number;
            this.num1 = num1;
            this.num2 = num2;
            this.num3 = num3;
            this.num4 = num4;
            this.guide = guide;
            this.stars = stars;
        }

        public int getLevel() {
            return level;
        }

        public int getNumber() {
            return number;
        }

        public int getNum1() {
            return num1;
        }

        public int getNum2() {
            return num2;
        }

        public int getNum3() {
            return num3;
        }

        public int getNum4() {
            return num4;
        }

        public String getGuide() {
            return guide;
        }

        public int getStars() {
            return stars;
        }
    }

    /**
     * One row of the transactions table.
     */
    public class Transaction {
        /**
         * ID has no getter, so it can only be set here and cannot be read back through this class.
         */
        private int ID;
        private String act;
        /**
         * Signed change per entry: the tests pass 10 for a purchase and -1 for a use, with
         * final_count the balance after it, so 15 + (-1) gives 14.
         */
        private int trans_count;
        private int final_count;

        public Transaction(int ID, String act, int trans_count, int final_count) {
            this.ID = ID;
            this.act = act;
            this.trans_count = trans_count;
            this.final_count = final_count;
        }

        public String getAct() {
            return act;
        }

        public int getTrans_count() {
            return trans_count;
        }

        public int getFinal_count() {
            return final_count;
        }
    }

    /**
     * A drawer row: its title, a string resource id whose text is drawn as the icon, and the ID
     * that a click reports.
     */
    public class PanelItem {
        private String title;
        /**
         * An int resource id, not text or a drawable.
         */
        private int icon;
        private int ID;

        public PanelItem(String title, int icon, int ID) {
            this.title = title;
            this.icon = icon;
            this.ID = ID;
        }

        public String getTitle() {
            return title;
        }

        public int getIcon() {
            return icon;
        }

        public int getID() {
            return ID;
        }
    }

    /**
     * A hint package on sale: how many hints, its price and the currency's name.
     */
    public class PricePackage {
        private int count;
        /**
         * Kept as a whole int, with the currency's name held apart in currencyname.
         */
        private int price;
        private String currencyname;

        public PricePackage(int count, int price, String currencyname) {
            this.count = count;
            this.price = price;
            this.currencyname = currencyname;
        }

        public int getCount() {
            return count;
        }

        public int getPrice() {
            return price;
        }

        public String getCurrencyname() {
            return currencyname;
        }
    }

    public class Score {
    }

    public class LeaderBoard {
    }

    /**
     * Row of R.layout.drawer_row.
     */
    public class PanelViewHolder extends RecyclerView.ViewHolder {
        /**
         * Public so the adapter binding the row can set them directly; findViewById returns null
         * for an id the inflated layout lacks.
         */
        public TextView text;
        public TextView icon;
        public ImageView image;
        public View dot;

        /**
         * The four lookups run once per created row, so binding does not search the view tree
         * again.
         */
        public PanelViewHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.drawerText);
            icon = itemView.findViewById(R.id.drawerIcon);
            image = itemView.findViewById(R.id.drawerImage);
            dot = itemView.findViewById(R.id.drawerDot);
        }
    }

    /**
     * Cell of R.layout.level_item.
     */
    public class LevelViewHolder extends RecyclerView.ViewHolder {
        /**
         * Only the background is a plain View; the lock and the three stars are TextViews.
         */
        public View background;
        public TextView text;
        public TextView lock;
        public TextView star1;
        public TextView star2;
        public TextView star3;

        /**
         * The six lookups must match ids in R.layout.level_item, or the field stays null and the
         * first use of it throws.
         */
        public LevelViewHolder(@NonNull View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.levelItemBackground);
            text = itemView.findViewById(R.id.levelItemText);
            lock = itemView.findViewById(R.id.levelItemLock);
            star1 = itemView.findViewById(R.id.levelItemStar1);
            star2 = itemView.findViewById(R.id.levelItemStar2);
            star3 = itemView.findViewById(R.id.levelItemStar3);
        }
    }

    /**
     * Row of R.layout.package_row.
     */
    public class PackageViewHolder extends RecyclerView.ViewHolder {
        public TextView count;
        public TextView price;

        /**
         * Both fields need the matching ids in R.layout.package_row.
         */
        public PackageViewHolder(@NonNull View itemView) {
            super(itemView);
            count = itemView.findViewById(R.id.packageCount);
            price = itemView.findViewById(R.id.packagePrice);
        }
    }
}
