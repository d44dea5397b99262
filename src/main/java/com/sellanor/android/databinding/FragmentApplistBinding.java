/*
 * Binds the fragment_applist layout: a SwipeRefreshLayout root containing an AppBarLayout, a
 * MaterialCardView, the rv_apps RecyclerView and an androidx SearchView. inflate always funnels
 * into bind, which resolves the four children in order and throws naming the first missing id. The
 * root is exposed twice, through getRoot and as srlRefresher, because the layout's refresher is
 * its root rather than a child.
 */
package com.sellanor.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.card.MaterialCardView;
import com.sellanor.android.R;

/**
 * A view binding for the {@link R.layout#fragment_applist} layout.
 */
public final class FragmentApplistBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final MaterialCardView cvSearch;

  @NonNull
  public final RecyclerView rvApps;

  /**
   * This is the androidx.appcompat SearchView, not android.widget.SearchView. The lookup's
   * inferred type follows this import, so the layout must use the appcompat class or the
   * assignment fails with ClassCastException.
   */
  @NonNull
  public final SearchView searchview;

  @NonNull
  public final SwipeRefreshLayout srlRefresher;

  private FragmentApplistBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull MaterialCardView cvSearch,
      @NonNull RecyclerView rvApps, @NonNull SearchView searchview,
      @NonNull SwipeRefreshLayout srlRefresher) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.cvSearch = cvSearch;
    this.rvApps = rvApps;
    this.searchview = searchview;
    this.srlRefresher = srlRefresher;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentApplistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentApplistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_applist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentApplistBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    // Only the four children are searched here. srlRefresher needs no lookup since it is the root
    // itself, so the exception below can never name it.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.cv_search;
      MaterialCardView cvSearch = ViewBindings.findChildViewById(rootView, id);
      if (cvSearch == null) {
        break missingId;
      }

      id = R.id.rv_apps;
      RecyclerView rvApps = ViewBindings.findChildViewById(rootView, id);
      if (rvApps == null) {
        break missingId;
      }

      id = R.id.searchview;
      SearchView searchview = ViewBindings.findChildViewById(rootView, id);
      if (searchview == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed, so this cast runs last; a root of another
      // type still fails here even though every child was found.
      SwipeRefreshLayout srlRefresher = (SwipeRefreshLayout) rootView;

      return new FragmentApplistBinding((SwipeRefreshLayout) rootView, appBarLayout, cvSearch,
          rvApps, searchview, srlRefresher);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
