// Stand-in for the Kwad (Kuaishou ads) SDK, which no registry serves: the ad position a request is
// for.
package com.kwad.sdk.protocol.model;

public class AdScene {
    public long posId;

    public AdScene(long posId) {
        this.posId = posId;
    }
}
