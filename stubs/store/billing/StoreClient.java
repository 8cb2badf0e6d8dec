/*
 * Stand-in for the app store's in-app billing service, which no build here can reach. Every
 * purchase and every restore is answered unpaid, at once, through the caller's Callback. The
 * answer comes from the static answerer; a test may put its own Answerer there to arrange a paid
 * answer, and put UNPAID back afterwards.
 */
package store.billing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class StoreClient {

    /**
     * Implemented by the app: receives the store's answer.
     */
    public interface Callback {
        void onPurchaseResult(String itemId, boolean paid);

        /**
         * @param paidItemIds the items the store holds as paid; empty when none
         */
        void onRestoreResult(List<String> paidItemIds);
    }

    /**
     * What the store answers to a purchase and to a restore.
     */
    public interface Answerer {
        boolean purchase(String itemId);

        List<String> restore();
    }

    public static final Answerer UNPAID = new Answerer() {
        @Override
        public boolean purchase(String itemId) {
            return false;
        }

        @Override
        public List<String> restore() {
            return new ArrayList<String>();
        }
    };

    public static Answerer answerer = UNPAID;

    /**
     * The activity is where a store would show its payment screen.
     */
    public void purchase(Activity activity, String itemId, Callback callback) {
        callback.onPurchaseResult(itemId, answerer.purchase(itemId));
    }

    public void restore(Callback callback) {
        callback.onRestoreResult(answerer.restore());
    }
}
