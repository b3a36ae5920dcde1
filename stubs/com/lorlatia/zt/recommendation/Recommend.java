/*
 * Plain stand-in for the maker's other-apps promotion service (its client library is not
 * available). It never reaches a server: CheckDate reports no news and FetchApps reports
 * category 0 with no categories. Only the members MainActivity calls are here.
 */
package com.lorlatia.zt.recommendation;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Recommend {

    private String appToken = "";

    public interface CheckDateListener {
        void onResult(boolean showRedDot);
    }

    public interface FetchAppResult {
        void onResult(int appCategory, List<AppCategory> appCategoryList);
    }

    public interface BackListener {
        void onBack();
    }

    public interface ListClickListener {
        void onClick(int selected, String categoryName);
    }

    public static class AppCategory {
        public int id;
        public String name;

        public AppCategory(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public void SetAppToken(String token) {
        appToken = token;
    }

    public void CheckDate(Activity activity, CheckDateListener listener) {
        listener.onResult(false);
    }

    public void FetchApps(Activity activity, FetchAppResult listener) {
        listener.onResult(0, new ArrayList<AppCategory>());
    }
}
