/*
 * Keeps the sponsor advertisement list persisted under "sponsor_ads" through the base dataset and
 * refreshes it by revision. On each update the stored list's highest revision is found and ads
 * from that revision on are loaded. The loaded ads are then merged with the stored ones, newly
 * loaded ads first, keeping one entry per id.
 */
package com.brivivel.android.app.providers.datasets;

import android.content.SharedPreferences;
import android.os.Handler;

import com.brivivel.android.app.dagger.AppStageScope;
import com.brivivel.android.app.model.ads.Advertisement;
import com.brivivel.android.app.providers.retroapi.RpcApi;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;

@AppStageScope
public class SponsorAdsReactiveDataset extends ReactivePersistentDataset<List<Advertisement>, Object> {
    public static final String SPONSOR_ADS = "sponsor_ads";

    public final RpcApi rpcApi;

    public SponsorAdsReactiveDataset(SharedPreferences preferences, ObjectMapper objectMapper, Handler handler, RpcApi rpcApi) {
        super(SPONSOR_ADS, preferences, objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, Advertisement.class), objectMapper, handler);
        this.rpcApi = rpcApi;
    }

    /**
     * Example: cached ads are id1 (rev "a") and id2 (rev "c"), so loading starts from "c". If that
     * returns a new id2' and id3, concat yields [id2', id3, id1, id2], and distinct by id keeps
     * [id2', id3, id1], so fresh versions replace cached ones.
     */
    public Observable<List<Advertisement>> getAdsUpdates(List<Advertisement> cachedAds) {
        final Advertisement lastAd;
        // A null or empty cache loads from a null revision; otherwise revisions are compared as
        // strings, lexicographically.
        if (null == cachedAds || cachedAds.size() == 0) {
            lastAd = null;
        } else {
            lastAd = Collections.max(cachedAds, (adv1, adv2) -> adv1.rev().compareTo(adv2.rev()));
        }
        final Observable<Advertisement> loadAllAds = loadAllAds(null == lastAd ? null : lastAd.rev());
        final Observable<Advertisement> cachedAdsObservable = null == cachedAds
                ? Observable.empty()
                : Observable.from(cachedAds);

        return Observable.concat(loadAllAds, cachedAdsObservable)
                .distinct(Advertisement::id)
                .toList();
    }

    /**
     * Each adsAll result contributes its items list, and Advertisement::rev tells
     * RxUtils.loadAllfromLastRev how to read an item's revision.
     */
    private Observable<Advertisement> loadAllAds(String lastRevision) {
        return RxUtils.loadAllfromLastRev(
                lastRevision,
                revision -> rpcApi.adsAll(revision).flatMapObservable(m -> Observable.just(m.items)),
                Advertisement::rev
        );
    }

    @Override
    public Observable<List<Advertisement>> fetchData(List<Advertisement> cachedData, Object action) {
        return getAdsUpdates(cachedData);
    }
}
