/*
 * Keeps posts, photo posts and edits created on this device visible while they are sent, and
 * merges them into the server timeline. Creating or editing adds a placeholder to mFakeContentList
 * or mEditsMap, signals updates and subscribes to the RPC call; the callbacks set the status,
 * store the server id and revision, and record networks whose cross-post failed. timeline()
 * combines the dataset with these placeholders and drops one once the server returns the sent
 * item, while getFakeUpdates() turns failures into retry and cancel actions. Subscriptions stay in
 * mGlobalSubscription until destroy().
 */
package com.brivivel.android.app.providers.timeline;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.brivivel.android.app.R;
import com.brivivel.android.app.analytics.Logbook;
import com.brivivel.android.app.dagger.AppStageScope;
import com.brivivel.android.app.model.Hidden;
import com.brivivel.android.app.model.SocialNetwork;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.timeline.AbstractTimeLineContentItem;
import com.brivivel.android.app.model.timeline.PostResponseKt;
import com.brivivel.android.app.model.timeline.TimeLineDisplayGroup;
import com.brivivel.android.app.model.timeline.TimeLinePhoto;
import com.brivivel.android.app.model.timeline.TimeLinePhotoContentEntry;
import com.brivivel.android.app.model.timeline.TimeLinePost;
import com.brivivel.android.app.model.timeline.TimeLinePostContentEntry;
import com.brivivel.android.app.model.timeline.attachment.Attachment;
import com.brivivel.android.app.model.timeline.attachment.AttachmentKt;
import com.brivivel.android.app.model.timeline.attachment.PhotoAttachment;
import com.brivivel.android.app.providers.datasets.TimelineReactiveDataset;
import com.brivivel.android.app.providers.datasets.UserAttendeeProvider;
import com.brivivel.android.app.providers.retroapi.RpcApi;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.images.ImageUploader;
import com.brivivel.android.app.utils.rx.RxUtils;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.subscriptions.Subscriptions;

import rx.Observable;
import rx.Single;
import rx.Subscription;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

@AppStageScope
public class LocalTimelineManager {

    /** Orders timeline items from the highest to the lowest. */
    private static final Func2<AbstractTimeLineContentItem, AbstractTimeLineContentItem, Integer> HIGH_TO_LOW =
            (first, second) -> second.compareTo(first);

    public final TimelineReactiveDataset timelineDataset;
    public final RpcApi rpcApi;
    public final UserAttendeeProvider userAttendeeProvider;
    public final ImageUploader imageUploader;
    public final Context ctx;

    /**
     * Local items not yet confirmed by the timeline dataset; adds and removes hold
     * mContentMonitor, and readers take a copy before iterating.
     */
    public List<AbstractTimeLineContentItem> mFakeContentList = new ArrayList<>();
    /**
     * Pending edits keyed by content id; a newer edit for the same id replaces the older entry.
     */
    public Map<String, ContentEditAction> mEditsMap = new HashMap<>();
    /**
     * Lock for changes to mFakeContentList.
     */
    public Object mContentMonitor = new Object();
    public CompositeSubscription mGlobalSubscription = new CompositeSubscription();
    /**
     * Seeded with a null item so timeline() and getFakeUpdates() emit as soon as they subscribe;
     * each onNext(null) makes them recompute from the current collections.
     */
    public BehaviorSubject<Void> updates = BehaviorSubject.create((Void) null);
    /**
     * Holds the most recently created post with the networks its cross-posting failed for;
     * crossPostPendingPostTo removes networks from it one by one.
     */
    public BehaviorSubject<CrossPostAction> pendingCrossPosts = BehaviorSubject.create();

    public LocalTimelineManager(UserAttendeeProvider userAttendeeProvider,
                                RpcApi rpcApi,
                                TimelineReactiveDataset timelineDataset,
                                ImageUploader imageUploader,
                                Context ctx) {
        this.userAttendeeProvider = userAttendeeProvider;
        this.rpcApi = rpcApi;
        this.timelineDataset = timelineDataset;
        this.imageUploader = imageUploader;
        this.ctx = ctx;
    }

    /**
     * The list is changed under the lock, but the signal is sent after releasing it, so
     * subscribers recomputing from the list do not run while the lock is held.
     */
    private void addFake(final AbstractTimeLineContentItem content){
        synchronized(mContentMonitor){
            mFakeContentList.add(content);
        }
        updateTimeline();
    }

    /**
     * Both calls return an array whose second element is stored as the new revision; timeline()
     * compares it with the server revision to decide when the pending edit can be dropped.
     */
    private Subscription editPostRequest(ContentEditAction edit) {
        return (edit.photo
                ? rpcApi.timelineEditPhoto(edit.id, edit.rev, edit.text, edit.attachments)
                : rpcApi.timelineEditPost(edit.id, edit.rev, edit.text, edit.attachments))
                .subscribe(
                        result -> {
                            edit.status = SendingStatus.SENT;
                            edit.rev = result[1];
                        },
                        error -> {
                            // The update signal makes getFakeUpdates() offer retry and cancel for
                            // this failed edit.
                            edit.status = SendingStatus.FAILED;
                            updateTimeline();
                        });
    }

    private Subscription sendPhoto(TimeLineDisplayGroup fakeContent) {

        // Groups built by createPhoto hold exactly one photo, so the first entry is the one to
        // send.
        final TimeLinePhoto photo = fakeContent.entry.get(0);

        final PhotoAttachment fakePhotoAttachment = AttachmentKt.firstPhoto(photo.entry.attachments);
        Single<PhotoAttachment> loadAttachmentSingle;
        // Three cases: without a photo attachment the send fails at once; an attachment that
        // already has an id is reused as it is; otherwise its url is parsed as a Uri, uploaded,
        // and replaced by a photo attachment with the uploaded url and the original dimensions.
        if(fakePhotoAttachment == null){
            loadAttachmentSingle = Single.error(new IllegalArgumentException("Photo attachment not found."));
        } else if(!TextUtils.isEmpty(fakePhotoAttachment.getId())){
            //passthrough attachment. no need to upload again
            loadAttachmentSingle = rx.Single.just(fakePhotoAttachment);
        } else{
            loadAttachmentSingle = RxJavaInterop.toV1Single(imageUploader.upload(Uri.parse(fakePhotoAttachment.getUrl()))
                    .map(uploadResult ->
                            Attachment.photo(uploadResult.getUploadedImageUrl(),
                                    fakePhotoAttachment.getDimensions())));
        }

        return loadAttachmentSingle
                .flatMap(uploadedAttachment -> {
                    // Copying leaves the list passed to createPhoto untouched; the placeholder
                    // attachment is removed by equals, the uploaded one appended, and the new list
                    // is what the post request sends.
                    List<Attachment> attachments = new ArrayList<>(photo.entry.attachments);
                    attachments.remove(fakePhotoAttachment);
                    attachments.add(uploadedAttachment);
                    photo.entry.attachments = attachments;

                    return rpcApi.createTimelinePost(
                            photo.entry.attrs.title,
                            photo.entry.attachments,
                            photo.sharedToMap);
                }).subscribe(
                        response -> {
                            // The photo and its group are marked sent and the photo gets the
                            // server id and revision; timeline() needs both that id and the SENT
                            // status to match and remove the placeholder.
                            photo.status = SendingStatus.SENT;
                            fakeContent.status = SendingStatus.SENT;
                            photo.id = response.getId();
                            photo.rev = response.getRevision();

                            // Every successful send replaces the pending cross-post, even when no
                            // network failed; getPendingCrossPost hides actions with an empty
                            // network set.
                            pendingCrossPosts.onNext(new CrossPostAction(
                                response.getId(),
                                PostResponseKt.getFailedCrossPosts(response))
                            );
                        },
                        error -> {
                            fakeContent.status = SendingStatus.FAILED;
                            photo.status = SendingStatus.FAILED;
                            updateTimeline();
                        });
    }

    private Subscription sendPost(TimeLinePost post) {
        // Same flow as sendPhoto without the upload: text, attachments and share targets go
        // straight to createTimelinePost, and success stores the id and revision that timeline()
        // matches against.
        return rpcApi.createTimelinePost(
                    post.entry.attrs.text,
                    post.entry.attachments,
                    post.sharedToMap)
                .subscribe(
                        response -> {
                            Logbook.logCreatePost();

                            post.status = SendingStatus.SENT;
                            post.id = response.getId();
                            post.rev = response.getRevision();

                            pendingCrossPosts.onNext(new CrossPostAction(
                                response.getId(),
                                PostResponseKt.getFailedCrossPosts(response))
                            );
                        },
                        error -> {
                            post.status = SendingStatus.FAILED;
                            updateTimeline();
                        });
    }

    private void updateTimeline(){
        updates.onNext(null);
    }

    /**
     * Removing by equals drops the placeholder from both timeline() and getFakeUpdates() once the
     * signal is sent.
     */
    public void cancel(AbstractTimeLineContentItem content){
        synchronized(mContentMonitor){
            mFakeContentList.remove(content);
        }
        updateTimeline();
    }

    public Subscription createPhoto(String message,
                                    List<Attachment> attachments,
                                    Map<String, Boolean> sharedToMap) {

        // Builds a placeholder photo inside a display group, both marked SENDING, shows it, then
        // starts the upload and post; the subscription is kept in mGlobalSubscription and also
        // returned so the caller can cancel it.
        Attendee user = userAttendeeProvider.attendee();

        TimeLinePhoto fake = new TimeLinePhoto();
        fake.entry = new TimeLinePhotoContentEntry();
        fake.entry.createdAt = fake.entry.updatedAt = new Date();
        fake.entry.attrs = new TimeLinePhotoContentEntry.PhotoAttrs();
        fake.entry.attrs.title = message;
        fake.entry.attachments = attachments;
        fake.entry.owner = user;
        fake.entry.hidden = Hidden.shown();
        // The fake flag marks a local placeholder, and SENDING keeps it out of getFakeUpdates()
        // until a failure.
        fake.fake = true;
        fake.status = SendingStatus.SENDING;
        fake.sharedToMap = sharedToMap;

        TimeLineDisplayGroup fakeContent = new TimeLineDisplayGroup(Arrays.asList(fake));
        fakeContent.status = SendingStatus.SENDING;

        // Adding before sendPhoto subscribes means the placeholder is already listed when any
        // callback runs.
        addFake(fakeContent);

        Subscription subscription = sendPhoto(fakeContent);

        mGlobalSubscription.add(subscription);

        return subscription;
    }

    public Subscription createPost(String message, List<Attachment> attachments, Map<String, Boolean> sharedToMap){
        Attendee user = userAttendeeProvider.attendee();

        // Same as createPhoto, but the placeholder is a single TimeLinePost added directly, with
        // the message as its text.
        TimeLinePost fake = new TimeLinePost();
        fake.entry = new TimeLinePostContentEntry();
        fake.entry.createdAt = fake.entry.updatedAt = new Date();
        fake.entry.attrs = new TimeLinePostContentEntry.PostAttrs();
        fake.entry.attrs.text = message;
        fake.entry.attachments = attachments;
        fake.entry.owner = user;
        fake.entry.hidden = Hidden.shown();
        fake.fake = true;
        fake.status = SendingStatus.SENDING;
        fake.sharedToMap = sharedToMap;

        addFake(fake);

        Subscription subscription = sendPost(fake);

        mGlobalSubscription.add(subscription);

        return subscription;
    }

    /**
     * Sends the pending post to one network only while that network is still in its failed set,
     * then publishes a copy of the set without it; with failed networks X and Y, calling for X
     * leaves only Y, and calling for X again does nothing. The request's result is only logged.
     */
    public void crossPostPendingPostTo(SocialNetwork network){
        CrossPostAction cpa = pendingCrossPosts.getValue();
        if(cpa != null && cpa.getNetworks().contains(network)){
            Map<String, Boolean> networks = new HashMap<>();
            // The request map keys the enum constant's name with true.
            networks.put(network.name(), true);

            mGlobalSubscription.add(
                rpcApi.crossPost(cpa.getPostId(), networks)
                    .subscribe(result -> {
                                Timber.d("%s posted to %s with a result: %s",
                                        cpa.getPostId(), network, result);
                            },
                            error -> {
                                Timber.e(error, "Posting of %s to %s failed",
                                        cpa.getPostId(), network);
                            })
            );

            // A copy is changed so the previous CrossPostAction keeps its own set.
            EnumSet<SocialNetwork> updatedNetworks = EnumSet.copyOf(cpa.getNetworks());
            updatedNetworks.remove(network);
            pendingCrossPosts.onNext(new CrossPostAction(cpa.getPostId(), updatedNetworks));
        }
    }

    public void destroy(){
        // Cancels every tracked request; CompositeSubscription also unsubscribes anything added
        // after this at once.
        mGlobalSubscription.unsubscribe();
    }

    /**
     * The edit is recorded before sending, so getContentEdit returns it while it is in flight and
     * until timeline() sees a newer server revision or the edit is cancelled.
     */
    public Subscription edit(String id, String rev, String text, List<Attachment> attachments, boolean isPhoto) {
        final ContentEditAction edit = new ContentEditAction(id, rev, SendingStatus.SENDING, text, attachments, isPhoto);
        mEditsMap.put(id, edit);

        updateTimeline();

        Subscription subscription = editPostRequest(edit);

        mGlobalSubscription.add(subscription);

        return subscription;
    }

    public ContentEditAction getContentEdit(String postId){
        return mEditsMap.get(postId);
    }

    public Observable<List<FailedAction>> getFakeUpdates(){
        // switchMap drops the previous computation on each signal; each emission is one list with
        // failed new items first and failed edits after, each built from a snapshot of the current
        // collections.
        return updates.switchMap(aVoid -> Observable.concat(

                Observable.from(new ArrayList<>(mFakeContentList))
                        .filter(content -> content.status == SendingStatus.FAILED)
                        .map(retryData -> {
                            boolean isGroup = retryData instanceof TimeLineDisplayGroup;
                            // Groups are reported as photos and everything else as messages; the
                            // word is lower-cased into the localized sentence.
                            String contentType = isGroup ? ctx.getString(R.string.photo) : ctx.getString(R.string.message);
                            String message = ctx.getString(R.string.your_smth_couldnt_be_sent, contentType.toLowerCase());

                            return new FailedAction(
                                    message,
                                    () -> retry(retryData),
                                    () -> cancel(retryData));
                        }),

                Observable.from(new ArrayList<>(mEditsMap.values()))
                        .filter(edit -> edit.status == SendingStatus.FAILED)
                        .map(edit -> {
                            boolean isPhoto = edit.photo;
                            String contentType = isPhoto ? ctx.getString(R.string.photo) : ctx.getString(R.string.message);
                            String message = ctx.getString(R.string.your_smth_couldnt_be_edited, contentType.toLowerCase());

                            return new FailedAction(
                                    message,
                                    () -> retry(edit),
                                    () -> cancel(edit));
                        })

        ).toList());
    }

    public rx.Observable<CrossPostAction> getPendingCrossPost() {
        // Only actions with at least one network left reach subscribers; as a BehaviorSubject, the
        // latest one is replayed to each new subscriber.
        return pendingCrossPosts
                .filter(RxUtils.notNull)
                .filter(action -> !action.getNetworks().isEmpty());
    }

    /**
     * Dispatches on the runtime type: a post or photo group is marked SENDING and sent again, an
     * edit is re-sent; the signal comes first so the item leaves the failed list at once. Any
     * other type does nothing and gets an empty subscription.
     */
    public Subscription retry(Object retryData){
        if(retryData instanceof TimeLinePost){
            TimeLinePost originalFake = (TimeLinePost) retryData;
            originalFake.status = SendingStatus.SENDING;

            updateTimeline();
            Subscription subscription = sendPost(originalFake);

            mGlobalSubscription.add(subscription);

            return subscription;
        }
        else if(retryData instanceof TimeLineDisplayGroup){
            TimeLineDisplayGroup originalFake = (TimeLineDisplayGroup) retryData;
            originalFake.status = SendingStatus.SENDING;

            updateTimeline();
            Subscription subscription = sendPhoto(originalFake);

            mGlobalSubscription.add(subscription);

            return subscription;
        }
        else if(retryData instanceof ContentEditAction){
            ContentEditAction edit = (ContentEditAction) retryData;
            edit.status = SendingStatus.SENDING;

            updateTimeline();
            Subscription subscription = editPostRequest(edit);

            mGlobalSubscription.add(subscription);

            return subscription;
        }

        return Subscriptions.empty();
    }

    public void cancel(ContentEditAction edit){
        // After removal, getContentEdit returns null for this id and the failure prompt disappears
        // on the next signal.
        mEditsMap.remove(edit.id);
        updateTimeline();
    }

    /** Actual Timeline implementation */

    public Observable<List<AbstractTimeLineContentItem>> timeline() {
        // Each dataset emission is filtered: posts are kept only with non-blank text, photo groups
        // only with at least one photo, and other items only when non-null.
        Observable<List<AbstractTimeLineContentItem>> remoteEntries = this.timelineDataset
                .getUpdates()
                .flatMap(entries -> {
                    return Observable.from(entries)
                            .filter(e -> {
                                if (e instanceof TimeLinePost) {
                                    return Utils.nullSafe(
                                            () -> !TextUtils.isEmpty(((TimeLinePost) e).entry.attrs.text.trim()),
                                            false);
                                }
                                if (e instanceof TimeLineDisplayGroup) {
                                    return Utils.nullSafe(() -> !((TimeLineDisplayGroup) e).entry.isEmpty(),
                                            false);
                                }

                                return e != null;
                            })
                            .doOnNext(displayContent -> {
                                // if sent successfully, remove a fake
                                if (displayContent instanceof TimeLineDisplayGroup) {
                                    // Placeholders are removed here, in doOnNext, before the
                                    // filtered list is emitted, so the merged timeline does not
                                    // show a placeholder next to its server copy.
                                    TimeLineDisplayGroup displayGroup = (TimeLineDisplayGroup) displayContent;
                                    // Select items that have been sent
                                    Observable.from(new ArrayList<>(mFakeContentList))
                                            .ofType(TimeLineDisplayGroup.class)
                                            .filter(fakeItem -> {

                                                // A placeholder group matches when a server photo
                                                // has the id of the placeholder's single photo and
                                                // that photo is SENT; the id is only set on success,
                                                // so unsent placeholders, whose id is still null, do
                                                // not match.
                                                for (TimeLinePhoto photo : displayGroup.entry) {
                                                    if (photo.id.equals(fakeItem.entry.get(0).id)) {
                                                        if(fakeItem.entry.get(0).status == SendingStatus.SENT){
                                                            return true;
                                                        }
                                                    }
                                                }
                                                return false;

                                            })
                                            .subscribe(fakeItem -> {
                                                synchronized (mContentMonitor) {
                                                    mFakeContentList.remove(fakeItem);
                                                }
                                                //removed pending new post
                                            });

                                    Observable.from(displayGroup.entry)
                                            .filter(photo -> {
                                                ContentEditAction edit = mEditsMap.get(photo.id);

                                                // Revisions are Strings, so this compares by
                                                // character order. The edit is cleared once the
                                                // server revision sorts after the one the edit
                                                // produced, or, with no revision yet, as soon as
                                                // its photo appears.
                                                return edit != null && (edit.rev == null || photo.rev.compareTo(edit.rev) > 0);
                                            })
                                            .subscribe(photo -> {
                                                mEditsMap.remove(photo.id);
                                                //removed pending edit
                                            });

                                } else if (displayContent instanceof TimeLinePost) {
                                    TimeLinePost post = (TimeLinePost) displayContent;

                                    // Same removal for plain posts: the server post must carry the
                                    // id stored by sendPost and the placeholder must be SENT.
                                    Observable.from(new ArrayList<>(mFakeContentList))
                                            .ofType(TimeLinePost.class)
                                            .filter(fakeItem ->
                                                post.id.equals(fakeItem.id)
                                                        && fakeItem.status == SendingStatus.SENT
                                            )
                                            .subscribe(fakeItem -> {
                                                synchronized (mContentMonitor) {
                                                    mFakeContentList.remove(fakeItem);
                                                }
                                                Timber.d("removed pending new post for %s", fakeItem.id);
                                            });

                                    ContentEditAction edit = mEditsMap.get(post.id);

                                    // Same revision rule as for photos above.
                                    if (edit != null && ( edit.rev == null || post.rev.compareTo(edit.rev) > 0)) {
                                        mEditsMap.remove(post.id);
                                        Timber.d("removed pending edit for %s", post.id);
                                    }

                                }

                            })
                            .toList();
                });

        // combineLatest re-emits the latest server list whenever updates fires, so placeholder
        // changes show without a new dataset emission, but nothing emits until the dataset has
        // emitted once. Placeholders that have not failed are merged with the server items and
        // sorted with HIGH_TO_LOW.
        return Observable.combineLatest(remoteEntries, updates, (newData, aVoid) -> newData)
                .flatMap(filteredEntries ->
                        Observable.concat(Observable.from(new ArrayList<>(mFakeContentList))
                                .filter(fakeItem -> fakeItem.status != SendingStatus.FAILED),
                                Observable.from(filteredEntries))
                                .sorted(HIGH_TO_LOW)
                                .toList());
    }
}
