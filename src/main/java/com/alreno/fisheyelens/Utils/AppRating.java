/*
 * Sends the user to a store listing, either one app's details page or a developer's page, by
 * starting a view intent from the given Activity. The market: scheme is tried first, and the Play
 * Store web page is the fallback.
 */
package com.alreno.fisheyelens.Utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppRating {

    /**
     * Opens the store page of the app whose package is id, or of the maker named id. The store's
     * web address is used when no store app takes the market: link.
     */
    public static void openGooglePlayFor(Activity activity, boolean developerPage, String id) {
        // With developerPage false and id com.alreno.fisheyelens, page is
        // details?id=com.alreno.fisheyelens, and the web fallback reuses it as
        // store/apps/details?id=com.alreno.fisheyelens.
        String page = developerPage ? "search?q=pub:" + id : "details?id=" + id;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + page));
        // Null means no installed activity handles market: links, so the https form is built
        // instead; for a developer page that form uses apps/developer?id= rather than the search
        // query.
        if (intent.resolveActivity(activity.getPackageManager()) == null)
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/" + (developerPage ? "apps/developer?id=" + id : "apps/" + page)));
        activity.startActivity(intent);
    }
}
