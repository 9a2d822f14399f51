/*
 * Obtains a view model of the given class from a fragment's activity on the first get and caches
 * it. Later calls return that cached instance, whichever fragment is passed.
 */
package se.telrivio.cronus.activities;

import androidx.lifecycle.ViewModel;

import se.telrivio.core.viewmodel.ViewModelUtils;
import se.telrivio.cronus.base.fragment.BaseFragment;

public final class  ModelWrapper<T extends ViewModel> {
  private T viewModel;
  private final Class<T> modelClass;

  public ModelWrapper(Class<T> modelClass) {
    this.modelClass = modelClass;
  }

  public T get(final BaseFragment fragment) {
    if (viewModel == null) {
      viewModel = ViewModelUtils.installModel(fragment.getActivity(), modelClass);
    }

    return viewModel;
  }
}
