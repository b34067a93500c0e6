/*
 * Builds the car's Browse list: three fixed control rows (reload, desktop-site toggle and a
 * 10-second rewind), followed by at most two saved items from AutoStateStore. Each control calls
 * CarScreenRenderer and then pops this screen, which returns to the screen beneath it. An item row
 * pops first and then hands the item's URL and stream flag to CarCast.request.
 */
package com.ixtabex.auto;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;

import kotlin.collections.CollectionsKt;

import unnamed.ItemClickListener;
import unnamed.ScreenActionListener;

public final class CarBrowseListScreen extends Screen {
    public CarBrowseListScreen(CarContext carContext) {
        super(carContext);
    }

    public static void reloadPage(CarBrowseListScreen carBrowseListScreen) {
        CarScreenRenderer.INSTANCE.reload();
        carBrowseListScreen.getScreenManager().pop();
    }

    public static void rewind(CarBrowseListScreen carBrowseListScreen) {
        // The negative delta moves playback back by ten seconds.
        CarScreenRenderer.INSTANCE.seek(-10);
        carBrowseListScreen.getScreenManager().pop();
    }

    public static void castItem(CarBrowseListScreen carBrowseListScreen, AutoStreamingItem autoStreamingItem) {
        // The pop comes before request. If parking is not yet confirmed, the ParkedConfirmScreen
        // that request pushes then sits on top of the screen below, not above this list.
        carBrowseListScreen.getScreenManager().pop();
        CarCast.INSTANCE.request(carBrowseListScreen.getCarContext(), carBrowseListScreen.getScreenManager(), autoStreamingItem.getUrl(), autoStreamingItem.isDirectMediaStream());
    }

    public static void toggleDesktopMode(CarBrowseListScreen carBrowseListScreen) {
        CarScreenRenderer.INSTANCE.toggleDesktopMode();
        carBrowseListScreen.getScreenManager().pop();
    }

    @Override// androidx.car.app.Screen
    public Template onGetTemplate() {
        ItemList.Builder builder = new ItemList.Builder();
        builder.addItem(new Row.Builder().setTitle("Reload page").setOnClickListener(new ScreenActionListener(this, 0)).build());
        builder.addItem(new Row.Builder().setTitle("Desktop site on/off").addText("Use for Prime Video, JioHotstar").setOnClickListener(new ScreenActionListener(this, 1)).build());
        builder.addItem(new Row.Builder().setTitle("Rewind 10s").setOnClickListener(new ScreenActionListener(this, 2)).build());
        // take caps saved items at two. With an empty store, only the three control rows appear.
        for (AutoStreamingItem autoStreamingItem : CollectionsKt.take(AutoStateStore.INSTANCE.getItems(), 2)) {
            // Direct media streams show a fixed label in place of their URL.
            builder.addItem(new Row.Builder().setTitle(autoStreamingItem.getTitle()).addText(autoStreamingItem.isDirectMediaStream() ? "Direct stream" : autoStreamingItem.getUrl()).setOnClickListener(new ItemClickListener(this, autoStreamingItem)).build());
        }
        return new ListTemplate.Builder().setTitle("Browse").setHeaderAction(Action.BACK).setSingleList(builder.build()).build();
    }
}
