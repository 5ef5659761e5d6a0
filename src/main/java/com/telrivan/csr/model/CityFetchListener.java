/*
 * Callback pair through which a city query reports its matching records or the Parse error.
 */
package com.telrivan.csr.model;

import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

public interface CityFetchListener
{
  void onFetchCitySuccess(List<ParseObject> parseObjects);
    void onFetchCityFailed(ParseException ex);
}
