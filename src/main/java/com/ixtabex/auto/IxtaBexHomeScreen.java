/*
 * Builds the car home list from the store's items. Non-custom items fill an apps section of up to
 * four rows, and items in the "custom" category fill a saved-streams section of up to two rows. A
 * lifecycle observer sets the store's update callback on start and clears it on stop. openOnPhone
 * and sendToAuroPlay report a chosen item to the store and show a short toast.
 */
package com.ixtabex.auto;

import androidx.car.app.CarContext;
import androidx.car.app.CarToast;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.SectionedItemList;
import androidx.car.app.model.Template;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import unnamed.ItemClickListener;
import unnamed.ItemsUpdatedCallback;

public final class IxtaBexHomeScreen extends Screen {
    public IxtaBexHomeScreen(CarContext carContext) {
        super(carContext);
        // Redraws are tied to this screen's lifecycle through the observer: it re-renders the car
        // home screen whenever the item list is updated while the screen is started.
        getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStart(LifecycleOwner owner) {
                AutoStateStore.INSTANCE.setOnItemsUpdated(new ItemsUpdatedCallback(IxtaBexHomeScreen.this));
            }

            @Override
            public void onStop(LifecycleOwner owner) {
                // After stop, no update callback refers to this screen until the next start
                // registers a new one.
                AutoStateStore.INSTANCE.setOnItemsUpdated(null);
            }
        });
    }

    /**
     * invalidate makes the host call onGetTemplate again, so the lists are rebuilt from the
     * store's current items.
     */
    public static Unit invalidateScreen(IxtaBexHomeScreen screen) {
        screen.invalidate();
        return Unit.INSTANCE;
    }

    /**
     * Both handlers only notify the store and toast; the screen itself does not navigate.
     */
    public static void openOnPhone(AutoStreamingItem autoItem, IxtaBexHomeScreen screen) {
        AutoStateStore.INSTANCE.notifyItemSelected(autoItem);
        CarToast.makeText(screen.getCarContext(), "Opening " + autoItem.getTitle() + " on phone (parked use only)", CarToast.LENGTH_SHORT).show();
    }

    public static void sendToAuroPlay(AutoStreamingItem item, IxtaBexHomeScreen screen) {
        AutoStateStore.INSTANCE.notifyItemSelected(item);
        CarToast.makeText(screen.getCarContext(), "Sent " + item.getTitle() + " to AuroPlay", CarToast.LENGTH_SHORT).show();
    }

    @Override// androidx.car.app.Screen
    public Template onGetTemplate() {
        // getItems is called once, and both filtering passes below walk that same list.
        List<AutoStreamingItem> itemsSnapshot = AutoStateStore.INSTANCE.getItems();
        ArrayList<AutoStreamingItem> appItems = new ArrayList<>();
        for (AutoStreamingItem item : itemsSnapshot) {
            // Any category other than exactly "custom", including null, counts as an app. Calling
            // equals on the literal avoids a NullPointerException when the category is null.
            if (!"custom".equals(item.getCategory())) {
                appItems.add(item);
            }
        }
        // For example, six apps and three custom items yield four app rows and two saved-stream
        // rows.
        List<AutoStreamingItem> topApps = CollectionsKt.take(appItems, 4);
        ArrayList<AutoStreamingItem> customItems = new ArrayList<>();
        for (AutoStreamingItem item : itemsSnapshot) {
            if ("custom".equals(item.getCategory())) {
                customItems.add(item);
            }
        }
        List<AutoStreamingItem> customStreams = CollectionsKt.take(customItems, 2);
        ListTemplate.Builder builder = new ListTemplate.Builder().setTitle("AuroPlay").setHeaderAction(Action.APP_ICON);
        ItemList.Builder appsBuilder = new ItemList.Builder().setNoItemsMessage("Open AuroPlay on your phone to pin streaming apps.");
        for (AutoStreamingItem item : topApps) {
            // The third argument is 0 for app rows and 1 for saved-stream rows. That is the only
            // difference between the two kinds of listener built here.
            appsBuilder.addItem(new Row.Builder().setTitle(item.getTitle()).addText(item.getSubtitle()).setOnClickListener(new ItemClickListener(item, this, 0)).build());
        }
        // The apps section is added only when it has rows, since a sectioned list cannot be empty.
        if (!topApps.isEmpty()) {
            builder.addSectionedList(SectionedItemList.create(appsBuilder.build(), "Streaming Apps (Parked Companion)"));
        }
        // With no items of either kind, the template is built with no sections at all.
        if (!customStreams.isEmpty()) {
            ItemList.Builder customBuilder = new ItemList.Builder();
            for (AutoStreamingItem item : customStreams) {
                customBuilder.addItem(new Row.Builder().setTitle(item.getTitle()).addText(item.getSubtitle()).setOnClickListener(new ItemClickListener(item, this, 1)).build());
            }
            builder.addSectionedList(SectionedItemList.create(customBuilder.build(), "Saved Streams"));
        }
        return builder.build();
    }
}
