/*
 * Success and failure callbacks for fetching recent donation requests.
 */
package com.telrivan.csr.model;

public interface FetchPostRequirementListener
{
    public void onFetchPostRequirementSuccess();
    public void onFetchPostRequirementFailed();
}
