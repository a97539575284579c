/*
 * Loads features from the JSON array cached in preferences via the inherited parseFeatures. When
 * none are cached and auto-fetch is set, it starts TaskService.fetchOffers tagged "AppFeats_feats"
 * and leaves the features unparsed until a later refresh.
 */
package com.norrolor.android.cimvvm.model;

import android.content.Context;

import com.norrolor.android.cimvvm.persistance.CimVvmPreference;
import com.norrolor.android.cimvvm.service.TaskService;
import com.norrolor.api.vvm.Features;
import com.norrolor.utils.MyLog;

import org.json.JSONArray;

public class AppFeatures extends Features
{
  private static final String TAG = "AppFeats";

  public AppFeatures(Context context, boolean bAutoFetch)
  {
    super();

    // Parse exceptions are logged, not rethrown, so the object is still built.
    try
    {
      refresh(context, bAutoFetch);
    }
    catch (Exception je)
    {
      if (MyLog.DEBUG)
        MyLog.d(TAG, "Features:failed to parse:" + je.toString());
    }
  }

  public void refresh(Context context, boolean bAutoFetch)
  {
    JSONArray jaFeatures = CimVvmPreference.getFeatures(context);
    if (jaFeatures == null)
    {
      if (bAutoFetch)
        TaskService.fetchOffers(context, TAG + "_feats");
    }
    else
      parseFeatures(jaFeatures);
  }
}
