package unnamed;

import androidx.car.app.model.OnClickListener;

import com.ixtabex.auto.AutoStreamingItem;
import com.ixtabex.auto.CarBrowseListScreen;
import com.ixtabex.auto.IxtaBexHomeScreen;

/**
 * An item row's click: on the Browse list it casts the item; on the home screen section 0 (apps)
 * opens it on the phone and section 1 (saved streams) sends it to AuroPlay.
 */
public final class ItemClickListener implements OnClickListener {
    private final AutoStreamingItem item;
    private final CarBrowseListScreen browseScreen;
    private final IxtaBexHomeScreen homeScreen;
    private final int section;

    public ItemClickListener(CarBrowseListScreen browseScreen, AutoStreamingItem item) {
        this.item = item;
        this.browseScreen = browseScreen;
        this.homeScreen = null;
        this.section = 0;
    }

    public ItemClickListener(AutoStreamingItem item, IxtaBexHomeScreen homeScreen, int section) {
        this.item = item;
        this.browseScreen = null;
        this.homeScreen = homeScreen;
        this.section = section;
    }

    @Override
    public void onClick() {
        if (browseScreen != null) {
            CarBrowseListScreen.castItem(browseScreen, item);
        } else if (section == 0) {
            IxtaBexHomeScreen.openOnPhone(item, homeScreen);
        } else {
            IxtaBexHomeScreen.sendToAuroPlay(item, homeScreen);
        }
    }
}
