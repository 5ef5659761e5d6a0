/*
 * Checked exception for a failed donor fetch, with or without a message.
 */
package com.telrivan.csr.model;

public class DonorFetchException extends Exception
{
    public DonorFetchException()
    {
        super();
    }

    public DonorFetchException(String message)
    {
        super(message);
    }
}
