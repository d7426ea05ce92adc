/*
 * Hands out the OrtbRequestBuilder kept in instanceHolder. getInstance and resolve both read that
 * holder and cast its value to OrtbRequestBuilder. The holder's factory is createInstance, which
 * builds an OrtbRequestBuilderImpl from the config returned by MolocoSdkConfig.current().
 */
package com.moloco.sdk.internal.ortb;

import com.moloco.sdk.internal.MolocoSdkConfig;

import lazyinit.LazyHolder;
import lazyinit.LazyHolders;

public abstract class OrtbProvider {
   public static final LazyHolder instanceHolder = LazyHolders.of(OrtbProvider::createInstance);

   public static final OrtbRequestBuilder getInstance() {
      return resolve();
   }

   /**
    * Each direct call constructs a new OrtbRequestBuilderImpl; only reads through instanceHolder
    * share one value.
    */
   public static final OrtbRequestBuilderImpl createInstance() {
      return new OrtbRequestBuilderImpl(MolocoSdkConfig.current());
   }

   public static final OrtbRequestBuilder resolve() {
      return (OrtbRequestBuilder) instanceHolder.getValue();
   }
}
