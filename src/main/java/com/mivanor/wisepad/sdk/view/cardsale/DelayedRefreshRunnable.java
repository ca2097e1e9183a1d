/*
 * Runnable that switches the EMI activity to the swipe view and then starts the card check,
 * reaching the activity through the token-generate listener.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

class DelayedRefreshRunnable implements Runnable {

    final MSEMICardSaleActivity.TokenGenerateListener owner;

    DelayedRefreshRunnable(MSEMICardSaleActivity.TokenGenerateListener tokengeneratelistener) {
        owner = tokengeneratelistener;
    }

    @Override
    public void run() {
        owner.activity.showSwipeView();
        owner.activity.startCardCheck();
    }
}
