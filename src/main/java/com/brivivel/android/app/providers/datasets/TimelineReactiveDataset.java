package com.brivivel.android.app.providers.datasets;

import android.content.SharedPreferences;
import android.os.Handler;

import com.brivivel.android.app.dagger.AppStageScope;
import com.brivivel.android.app.model.timeline.AbstractTimeLineContentItem;
import com.brivivel.android.app.providers.retroapi.RpcApi;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Stores the server timeline as an ArrayList of items under "timeline". An update loads the items
 * changed after the highest cached revision; they replace the cached items with the same id.
 */
@AppStageScope
public class TimelineReactiveDataset extends ReactivePersistentDataset<List<AbstractTimeLineContentItem>, Object> {
    public static final String TIMELINE = "timeline";

    public final RpcApi rpcApi;

    public TimelineReactiveDataset(SharedPreferences preferences, ObjectMapper objectMapper, Handler handler, RpcApi rpcApi) {
        super(TIMELINE, preferences, objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, AbstractTimeLineContentItem.class), objectMapper, handler);
        this.rpcApi = rpcApi;
    }

    @Override
    public Observable<List<AbstractTimeLineContentItem>> fetchData(List<AbstractTimeLineContentItem> cachedItems, Object action) {
        String lastRev = null;
        if (cachedItems != null) {
            for (AbstractTimeLineContentItem item : cachedItems) {
                if (lastRev == null || item.rev.compareTo(lastRev) > 0) {
                    lastRev = item.rev;
                }
            }
        }
        Observable<AbstractTimeLineContentItem> changed = RxUtils.loadAllfromLastRev(lastRev,
                rev -> rpcApi.timeline(rev).toObservable(), item -> item.rev);
        // Newest revision first, so an item that changed again between two pages keeps its latest copy.
        Observable<AbstractTimeLineContentItem> newestFirst =
                changed.toSortedList((a, b) -> b.rev.compareTo(a.rev)).flatMap(Observable::from);
        return Observable.concat(newestFirst, cachedItems == null ? Observable.empty() : Observable.from(cachedItems))
                .distinct(item -> item.id)
                .toList();
    }
}
