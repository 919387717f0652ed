/*
 * Holds the store address as a bindable string and, through the openMarket command, opens it with
 * a view intent from the activity given at construction.
 */
package com.dradatro.android.viewmodel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dradatro.android.common.util.log.LogFacade;

import gueei.binding.Command;
import gueei.binding.observables.StringObservable;

/**
 * The Go Pro screen: the store address of the Pro app, which the screen's button opens.
 */
public class GoProViewModel {

    private final Activity activity;
    public final StringObservable marketUrl = new StringObservable();

    /**
     * Does nothing while no address is set; when no installed app handles the address, the error
     * is logged and the tap ends quietly instead of crashing.
     */
    public final Command openMarket = new Command() {
        @Override
        public void Invoke(View view, Object... args) {
            String url = marketUrl.get();
            if (url == null) {
                return;
            }
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                LogFacade.error("GoProViewModel", "no app opens " + url, e);
            }
        }
    };

    public GoProViewModel(Activity activity) {
        this.activity = activity;
    }

    public void setMarketUrl(String marketUrl) {
        this.marketUrl.set(marketUrl);
    }
}
