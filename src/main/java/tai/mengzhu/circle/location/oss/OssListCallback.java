/*
 * Completion callback for OSS object-listing requests whose success and failure handlers are both
 * empty. A listing result or its client and service exceptions therefore reach no code and cause
 * no retry or log.
 */
package tai.mengzhu.circle.location.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;

class OssListCallback implements OSSCompletedCallback<ListObjectsRequest, ListObjectsResult> {

    @Override
    public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
    }

    @Override
    public void onFailure(ListObjectsRequest request, ClientException clientException, ServiceException serviceException) {
    }
}
