/*
 * Callback pair through which donor queries report their results or the Parse error.
 */
package com.telrivan.csr.model;

import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

public interface DonorFetchListener
{
      void onFetchDonorSuccess(List<ParseObject> parseObjects);
      void onFetchDonorFailed(ParseException ex);
}
