/*
 * Loads capabilities from the JSON array cached in preferences into the inherited Capabilities
 * state via parseCapabilities. When nothing is cached and auto-fetch is set, it starts
 * TaskService.fetchOffers tagged "AppCaps_cap" instead, so the object stays unparsed until refresh
 * runs again.
 */
package com.norrolor.android.cimvvm.model;

import android.content.Context;

import com.norrolor.android.cimvvm.persistance.CimVvmPreference;
import com.norrolor.android.cimvvm.service.TaskService;
import com.norrolor.api.vvm.Capabilities;
import com.norrolor.utils.MyLog;

import org.json.JSONArray;

public class AppCapabilities extends Capabilities
{
  private static final String TAG = "AppCaps";

  public AppCapabilities(Context context, boolean bAutoFetch)
  {
    super();

    // A parse exception is logged and dropped, so construction still completes.
    try
    {
      refresh(context, bAutoFetch);
    }
    catch (Exception je)
    {
      if (MyLog.DEBUG)
        MyLog.d(TAG, "Capabilities:failed to parse:" + je.toString());
    }
  }

  public void refresh(Context context, boolean bAutoFetch)
  {
    JSONArray jaCapabilities = CimVvmPreference.getCapabilities(context);
    if (jaCapabilities == null)
    {
      if (bAutoFetch)
        TaskService.fetchOffers(context, TAG + "_cap");
    }
    else
      parseCapabilities(jaCapabilities);
  }
}
