/*
 * The purchase screen: one row for each in-app item of the config (descriptions and item ids,
 * '|'-separated and paired by position) and a restore button. The store answers through
 * StoreClient.Callback; a paid item unlocks every database file and is kept in the preferences
 * and in SessionData's purchase maps.
 */
package adwords.fl.com.awords.Activity;

import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.Config;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import store.billing.StoreClient;

/**
 * The activity is its own StoreClient.Callback: it passes itself to purchase and restore, and the
 * store's answers come back through onPurchaseResult and onRestoreResult.
 */
public class PurchaseActivity extends BaseActivity implements StoreClient.Callback {

    private LinearLayout llBack;
    private LinearLayout llPurchaseItems;
    private TextView tvRestore;

    private StoreClient storeClient;
    private String[] itemIds;
    private String[] itemDescriptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made before the layout, whose hooks set the listeners that use it
        storeClient = new StoreClient();
        setContentView(R.layout.activity_purchase);
    }

    @Override
    protected void initView() {
        super.initView();

        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llPurchaseItems = (LinearLayout) findViewById(R.id.ll_purchase_items);
        tvRestore = (TextView) findViewById(R.id.tv_purchase_restore);
    }

    @Override
    protected void initEvent() {
        super.initEvent();

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storeClient.restore(PurchaseActivity.this);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();

        // split takes a regex, so the bar is escaped; "a|b" gives ["a", "b"], and trailing empty
        // entries are dropped, so "a|b|" also gives two.
        itemIds = SessionData.getInstance().configEntity.IN_APP_PURCHASE_ITEM_ID.split("\\|");
        // showItems reads descriptions with the same index i as itemIds, so this list needs at
        // least as many entries.
        itemDescriptions = SessionData.getInstance().configEntity.IN_APP_DESC_LIST.split("\\|");
        tvRestore.setText(SessionData.getInstance().configEntity.RESTORE_PURCHASE_TEXT_BTN);

        showItems();
    }

    private void showItems() {
        // Cleared first, so each call rebuilds the rows instead of adding a second set after a
        // purchase or restore.
        llPurchaseItems.removeAllViews();
        for (int i = 0; i < itemIds.length; i++) {
            // Inflated without attaching, so the parent's layout params apply; the row is added at
            // the end of the loop.
            View row = getLayoutInflater().inflate(R.layout.item_purchase_row, llPurchaseItems, false);
            TextView tvDescription = (TextView) row.findViewById(R.id.tv_purchase_item_desc);
            TextView tvState = (TextView) row.findViewById(R.id.tv_purchase_item_state);

            // trim removes spaces around the bars, so "Basic | Pro" shows "Basic" and "Pro".
            tvDescription.setText(itemDescriptions[i].trim());

            // Rows already owned get only the owned label and no click listener, so tapping them
            // starts no purchase.
            if (SessionData.getInstance().hmIsItemPurchase.get(itemIds[i])) {
                tvState.setText(R.string.purchase_item_owned);
            } else {
                tvState.setText(R.string.purchase_item_buy);
                // The item id is kept as the row's tag, and the click listener reads it back from
                // the clicked view.
                row.setTag(itemIds[i]);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        storeClient.purchase(PurchaseActivity.this, (String) view.getTag(),
                                PurchaseActivity.this);
                    }
                });
            }

            llPurchaseItems.addView(row);
        }
    }

    @Override
    public void onPurchaseResult(String itemId, boolean paid) {
        if (paid) {
            // Saved before showItems, so the redrawn row reads the map entry and shows as owned.
            savePurchase(itemId);
            Toast.makeText(this, R.string.purchase_done, Toast.LENGTH_LONG).show();
            showItems();
        } else {
            Toast.makeText(this, R.string.purchase_not_done, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRestoreResult(List<String> paidItemIds) {
        // An empty restore only shows a message; nothing is saved and the rows stay as they are.
        if (paidItemIds.isEmpty()) {
            Toast.makeText(this, R.string.purchase_restore_none, Toast.LENGTH_LONG).show();
        } else {
            // Each restored id is saved in turn, then the list is redrawn once.
            for (String itemId : paidItemIds) {
                savePurchase(itemId);
            }
            Toast.makeText(this, R.string.purchase_restore_done, Toast.LENGTH_LONG).show();
            showItems();
        }
    }

    /**
     * A paid item unlocks every database file, under the keys SessionData reads at start.
     */
    private void savePurchase(String itemId) {
        // Any paid item flags every database file, whatever itemId is; for file f the key is
        // "isPurchase.f". The preference outlasts this run, while the map entry serves the current
        // one.
        for (int i = 0; i < Config.DATABASE_FILES_ARRAY.length; i++) {
            Utils.getInstance().saveToPreferences(this,
                    String.format("isPurchase.%s", Config.DATABASE_FILES_ARRAY[i]), true);
            SessionData.getInstance().hmIsPurchase.put(Config.DATABASE_FILES_ARRAY[i], true);
        }

        // The per-item flag for item x goes under "isPurchase.item.x"; the map entry is what
        // showItems checks to mark the row owned.
        Utils.getInstance().saveToPreferences(this, String.format("isPurchase.item.%s", itemId), true);
        SessionData.getInstance().hmIsItemPurchase.put(itemId, true);
    }
}
