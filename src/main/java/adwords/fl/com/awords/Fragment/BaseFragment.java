/*
 * Base support-library fragment that keeps the inflated root view for subclasses to assign.
 */
package adwords.fl.com.awords.Fragment;

import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {

    protected View rootView;

    public BaseFragment(){
        super();
    }
}
