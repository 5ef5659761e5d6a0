package com.telrivan.csr.model;

/**
 * This listener is used for update particular donor
 */
public interface DonorUpdateListener
{
      /**
       * Called after the donor row has been saved.
       */
      void onUpdateDonorSuccess();
      void onUpdateDonorFailed();
}
