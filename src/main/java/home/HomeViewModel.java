package home;

import androidx.lifecycle.ViewModel;

/** The home screen's view model; HomeFragment creates it and it holds no state yet. */
public class HomeViewModel extends ViewModel {
}
