package com.mivanor.wisepad.sdk.view.cardsale;

final class CardSaleUpdateRunnable implements Runnable {
    final MSCardSaleActivity.CardSaleHost host;

    CardSaleUpdateRunnable(MSCardSaleActivity.CardSaleHost host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.activity.refreshCardStatus();
    }
}
