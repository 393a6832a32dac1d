/*
 * Loads bitmaps by URL for callers on the main thread, answering from the memory cache when it can
 * and otherwise queueing one network request per cache key. Each load builds a key from URL, size
 * bounds and scale type, hands the target an ImageContainer at once, and either joins an in-flight
 * BatchedImageRequest in pendingRequests or starts a new one. When a request finishes,
 * onBitmapLoaded or onLoadFailed moves its batch from pendingRequests into deliveredRequests. A
 * single delayed runnable posted to the main looper then delivers all batches collected during
 * batchDelay together.
 */
package com.eltetec.tracking.image.loader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.eltetec.tracking.internal.network.request.LoadError;
import com.eltetec.tracking.internal.network.request.Request;
import com.eltetec.tracking.internal.network.request.RequestQueue;

import java.util.HashMap;

/**
 * 이미지 로딩을 위한 클래스. 준비된 {@link ImageCache}를 이용하여 즉시 사용이 가능하다.
 */
public class ImageLoader {
    /**
      * 이 핸들러는 메인 스레드, 곧 UI thread에서 실행되므로
      * 다운로드 된 이미지들이 배치 처리된다.
      */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps cache key to the BatchedImageRequest still waiting on the network, so that duplicate
     * loads attach to it instead of issuing another request.
     */
    final HashMap<String, BatchedImageRequest> pendingRequests = new HashMap<>();
    /**
     * Holds finished batches, keyed by cache key, until the posted batch runnable handles them; a
     * second result for the same key replaces the first.
     */
    final HashMap<String, BatchedImageRequest> deliveredRequests = new HashMap<>();
    private final RequestQueue requestQueue;

    /**
     * Delay in milliseconds before the posted delivery runnable runs, as used by postDelayed; the
     * default is 100 ms.
     */
    private int batchDelay = 100;
    /**
     * Non-null while a delivery runnable is posted, which keeps scheduleDelivery from posting a
     * second one.
     */
    Runnable notifyTask;
    private final ImageCache memoryCache;

    /**
     * 생성자
     *
     * @param queue 이미지 로딩 요청을 넣을 RequestQueue
     * @param memoryCache 메모리 캐시
     */
    public ImageLoader(RequestQueue queue, ImageCache memoryCache) {
        this.requestQueue = queue;
        this.memoryCache = memoryCache;
    }

    /**
     * 주어진 ImageView를 사용하는 <code>Target</code>을 생성한다.
     *
     * @param imageView 결과가 전달될 ImageView
     *
     * @see ImageLoader#load(String, ImageListener)
     */
    public static ImageListener createTarget(ImageView imageView, int maxWidth, int maxHeight) {
        return new ImageViewListener(maxHeight, imageView, maxWidth);
    }

    /**
     * 이미지가 즉시 반환될 수 있도록 메모리 캐시에 있는지 여부를 반환한다.
     */
    public boolean isCached(String requestUrl, int maxWidth, int maxHeight) {
        // Uses CENTER_INSIDE, the same default the shorter load overloads use, so its key matches
        // theirs.
        return isCached(requestUrl, maxWidth, maxHeight, ScaleType.CENTER_INSIDE);
    }

    /**
     * 이미지가 즉시 반환될 수 있도록 메모리 캐시에 있는지 여부를 반환한다.
     */
    public boolean isCached(String requestUrl, int maxWidth, int maxHeight, ScaleType scaleType) {
        checkMainThread();

        // The key must be built exactly as load builds it, or a cached bitmap would be reported
        // missing.
        String cacheKey = buildCacheKey(requestUrl, maxWidth, maxHeight, scaleType);
        return memoryCache.getBitmap(cacheKey) != null;
    }

    /**
     * 주어진 URL로부터 이미지를 로드하고, 결과를 target에 전달한다.
     *
     * @param requestUrl 이미지 URL
     * @param target 이 요청에 대한 결과 bitmap이 표시될 Target
     * @see #load(String, ImageListener, int, int, ScaleType)
     * @return 이 요청에 대한 ImageContainer
     * @throws IllegalStateException 메인 스레드에서 호출되지 않은 경우 예외 발생
     */
    public ImageContainer load(String requestUrl, ImageListener target) {
        // Passes 0 for both bounds, so the key carries "#W0#H0" and is distinct from any sized
        // request for the same URL.
        return load(requestUrl, target, 0, 0);
    }

    /**
     * 주어진 URL로부터 이미지를 로드하고, 결과를 target에 전달한다.
     *
     * @param requestUrl 이미지 URL
     * @param target 이 요청에 대한 결과 bitmap이 표시될 Target
     * @param maxWidth 결과 bitmap의 최대 너비
     * @param maxHeight 결과 bitmap의 최대 높이
     * @see #load(String, ImageListener, int, int, ScaleType)
     * @return 이 요청에 대한 ImageContainer
     * @throws IllegalStateException 메인 스레드에서 호출되지 않은 경우 예외 발생
     */
    public ImageContainer load(String requestUrl, ImageListener target, int maxWidth, int maxHeight) {
        return load(requestUrl, target, maxWidth, maxHeight, ScaleType.CENTER_INSIDE);
    }

    /**
     * 주어진 URL로부터 이미지를 로드하고, 결과를 target에 전달한다.
     *
     * @param requestUrl 이미지 URL
     * @param target 이 요청에 대한 결과 bitmap이 표시될 Target
     * @param maxWidth 결과 bitmap의 최대 너비
     * @param maxHeight 결과 bitmap의 최대 높이
     * @return 이 요청에 대한 ImageContainer
     * @throws IllegalStateException 메인 스레드에서 호출되지 않은 경우 예외 발생
     */
    public ImageContainer load(String requestUrl, ImageListener target, int maxWidth, int maxHeight, ScaleType scaleType) {

        checkMainThread();

        String cacheKey = buildCacheKey(requestUrl, maxWidth, maxHeight, scaleType);

        // bitmap이 cache에 저장되어 있으면, 반환하고 즉시 처리한다.
        Bitmap cachedBitmap = memoryCache.getBitmap(cacheKey);
        // A cache hit answers synchronously with the bitmap and never touches pendingRequests or
        // the queue.
        if (cachedBitmap != null) {
            // container는 cached된 bitmap만 포함하고
            // 취소되거나 새요청과 관련이 없다.
            ImageContainer container = new ImageContainer(this, cachedBitmap, requestUrl, null, null);
            // The container has no cache key or target, so it is not tied to any request.
            target.onResponse(container, true);
            return container;
        }

        // 아직 cache에 없으므로, container를 생성하고 Target에 전달한다.
        ImageContainer imageContainer =
                new ImageContainer(this, null, requestUrl, cacheKey, target);

        // Target에 콜백한다.
        // Target은 예약된 이미지 다운로드 요청을 취소하기 위해 container를 사용할 수 있다.
        // pendingRequests 큐에 image request가 있으면 container는 큐에 포함된다.
        target.onResponse(imageContainer, true);

        // De-duplication: with a request for this key already in flight, the new container joins
        // its batch and no second network request is made.
        BatchedImageRequest request = pendingRequests.get(cacheKey);
        if (request != null) {
            //동일한 요청이 pending 중이면 추가만 한다.
            request.addContainer(imageContainer);
            return imageContainer;
        }

        // 새로운 요청을 생성하고 request queue에 넣는다
        Request newRequest =
                createRequest(requestUrl, maxWidth, maxHeight, scaleType, cacheKey);

        // Both the queue add and the pendingRequests entry happen on the main thread, so the entry
        // is in place before a later load for the same key looks it up.
        requestQueue.add(newRequest);
        pendingRequests.put(cacheKey, new BatchedImageRequest(this, newRequest, imageContainer));
        return imageContainer;
    }

    /**
     * 요청을 생성한다.
     * {@link #load(String, ImageListener, int, int, ScaleType)} 로 호출된다.
     */
    protected Request createRequest(
            String requestUrl, int maxWidth, int maxHeight, ScaleType scaleType, String cacheKey) {
        // Both listeners receive this loader and the cache key, which is the key onBitmapLoaded
        // and onLoadFailed use to find the batch; RGB_565 is the decode config requested.
        return new ImageRequest(
                requestUrl,
                new ImageResponseListener(this, cacheKey),
                maxWidth,
                maxHeight,
                scaleType,
                Bitmap.Config.RGB_565,
                new ImageErrorListener(this, cacheKey));
    }

    /**
     * 이미지 로딩 응답에 대해 중복 제거(De-dupe)를 위해 사용할 batch delay를 설정한다.
     */
    public void setBatchDelay(int newBatchDelay) {
        // No range check is made; the new value applies to the next runnable scheduleDelivery
        // posts, not to one already posted.
        this.batchDelay = newBatchDelay;
    }

    /**
     * 이미지 요청 성공적으로 로드됨의 호출 된 Listeners
     */
    protected void onBitmapLoaded(String cacheKey, Bitmap response) {
        // Caching before removing the pending entry means a load for this key made after this call
        // is answered from the cache.
        memoryCache.putBitmap(cacheKey, response);

        // If no batch is pending for the key, the bitmap is still cached but nothing is delivered.
        BatchedImageRequest request = pendingRequests.remove(cacheKey);
        if (request != null) {
            request.responseBitmap = response;
            scheduleDelivery(cacheKey, request);
        }
    }

    /**
     * 이미지 로딩 실패에 대한 호출된 Listeners
     */
    protected void onLoadFailed(String cacheKey, LoadError error) {
        // Failed results are not cached, so a later load for the same key issues a new network
        // request.
        BatchedImageRequest request = pendingRequests.remove(cacheKey);
        if (request != null) {
            request.setError(error);
            scheduleDelivery(cacheKey, request);
        }
    }

    private void scheduleDelivery(String cacheKey, BatchedImageRequest request) {
        deliveredRequests.put(cacheKey, request);
        // Results that arrive while a runnable is already posted only add to deliveredRequests and
        // are delivered in the same batch.
        if (notifyTask == null) {
            notifyTask = new BatchDeliveryRunnable(this);
            mainHandler.postDelayed(notifyTask, batchDelay);
        }
    }

    /**
     * {@link ImageLoader}가 메인 스레드에서 호출 되었는지 확인한다.
     *
     * @throws IllegalStateException if invoked on a thread other than the main thread.
     */
    private void checkMainThread() {
        // Compares the calling thread's looper with the main looper; a thread without a looper
        // also fails, since myLooper is then null.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
        }
    }

    /**
     * 캐시 조회에 사용할 정확한 키를 생성한다.
     *
     * @param url 요청된 URL
     * @param maxWidth 요청된 최대 너비
     * @param maxHeight 요청된 최대 높이
     * @return The cache key that is associated with the image request.
     */
    private static String buildCacheKey(String url, int maxWidth, int maxHeight, ScaleType scaleType) {
        // For url "img.png", 100, 50 the key is "#W100#H50#S" plus the scale type's ordinal plus
        // "img.png", so one URL is cached separately per size and scale type; the capacity is only
        // a starting size and the builder grows as needed.
        return new StringBuilder(url.length() + 12)
                .append("#W")
                .append(maxWidth)
                .append("#H")
                .append(maxHeight)
                .append("#S")
                .append(scaleType.ordinal())
                .append(url)
                .toString();
    }

}
