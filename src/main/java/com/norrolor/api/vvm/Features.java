package com.norrolor.api.vvm;

import org.json.JSONArray;

/**
 * Holds the "features" array of the offers reply, as Capabilities holds "capabilities".
 */
public class Features
{
  public JSONArray m_jaFeatures;
  public boolean bInitialized = false;

  public Features() {}

  //calling with null leaves the features unset
  public void parseFeatures(JSONArray jaFeatures)
  {
    m_jaFeatures = jaFeatures;
    if (jaFeatures != null)
      bInitialized = true;
  }
}
