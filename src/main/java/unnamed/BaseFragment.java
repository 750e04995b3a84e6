package unnamed;

import android.support.v4.app.Fragment;

/** The fragments that ISActivity hosts. */
public class BaseFragment extends Fragment {
}
