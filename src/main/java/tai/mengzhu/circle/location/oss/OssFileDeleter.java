/*
 * Deletes images from an OSS bucket through one shared client built from credentials read out of
 * string resources. deleteObjects turns each http URL into an object key and drops non-URL entries
 * from the app's temp list at once. It then sends one asynchronous batch delete. The callback
 * removes deleted entries from the temp list and resubmits failures through deleteObjects. A
 * single counter on the singleton caps those resubmissions over the instance's life.
 */
package tai.mengzhu.circle.location.oss;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.DeleteMultipleObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteMultipleObjectResult;
import com.lodneiw.bcjkw.R;

import java.util.ArrayList;
import java.util.List;

import tai.mengzhu.circle.App;
import tai.mengzhu.circle.entity.ApiConfig;

public class OssFileDeleter {

    /**
     * Static, and filled by loadCredentials during construction before the credential provider
     * reads them.
     */
    public static String accessKeyId = "";
    public static String accessKeySecret = "";

    private final OSS ossClient;
    /**
     * Incremented once per failed callback, whatever the batch size, and never reset. Once it
     * passes 5, no later call resubmits anything.
     */
    private int retryCount = 0;

    private OssFileDeleter() {
        loadCredentials();
        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setMaxErrorRetry(3);
        conf.setConnectionTimeout(15 * 1000); // 设置期限
        conf.setSocketTimeout(15 * 1000); // 设置期限
        conf.setHttpDnsEnable(false);
        conf.setCheckCRC64(true);
        // 该客户端创建后未被使用
        new OSSClient(App.getInstance(), "https://oss-cn-shanghai.aliyuncs.com", credentialProvider, conf);
        ossClient = new OSSClient(App.getInstance(), ApiConfig.host("https://oss-cn-hangzhou.aliyuncs.com"), credentialProvider, conf);
    }

    public static OssFileDeleter getInstance() {
        // Holder idiom: the JVM creates the instance on the first getInstance call, so
        // App.getInstance() and its resources must be ready by then.
        return InstanceHolder.instance;
    }

    /**
     * 加载凭证
     */
    private void loadCredentials() {
        accessKeyId = App.getInstance().getString(R.string.oss_key1);
        accessKeySecret = App.getInstance().getString(R.string.oss_key2);
        // 去除混入的干扰字符
        accessKeyId = accessKeyId.replace("29f", "");
        accessKeyId = accessKeyId.replace("uy7", "");
        accessKeySecret = accessKeySecret.replace("iu9", "");
        accessKeySecret = accessKeySecret.replace("Xds", "");
    }

    public void deleteObjects(final List<String> keys) {
        if (keys == null || keys.isEmpty()) return;
        final List<String> objectKeys = new ArrayList<>();
        for (String key : keys) {
            if (key.startsWith("http")) {
                if (key.contains("?")) { //是否有参数
                    if (key.indexOf("?") > key.indexOf(".com/") + 5) {
                        objectKeys.add(key.substring(key.indexOf(".com/") + 5, key.indexOf("?")));
                    } else {
                        objectKeys.add(key.substring(key.indexOf(".com/") + 5));
                    }
                } else {
                    objectKeys.add(key.substring(key.indexOf(".com/") + 5));
                }
            } else {
                // Entries not starting with "http" are only removed locally and never sent to OSS.
                // A list made only of such entries still sends a request with no keys.
                App.getInstance().removeTempImg(key);
            }
        }
        Log.d("deleteOssTempImg", "objectKeys :" + objectKeys);
        // Bucket "circleimg". The false flag turns quiet mode off, so the result reports which
        // keys were deleted.
        DeleteMultipleObjectRequest multipleObjectRequest = new DeleteMultipleObjectRequest("circleimg", objectKeys, false);

        ossClient.asyncDeleteMultipleObject(multipleObjectRequest, new OSSCompletedCallback<DeleteMultipleObjectRequest, DeleteMultipleObjectResult>() {
            @Override
            public void onSuccess(DeleteMultipleObjectRequest deleteMultipleObjectReq, DeleteMultipleObjectResult deleteMultipleObjectResult) {
                List<String> deletedKeys = deleteMultipleObjectResult.getDeletedObjects();
                if (deletedKeys != null && !deletedKeys.isEmpty()) {
                    for (String item : deletedKeys) {
                        for (String url : keys) {
                            // Matches back by substring: the first original URL containing the
                            // deleted key is removed from the temp list.
                            if (url.contains(item)) {
                                App.getInstance().removeTempImg(url);
                                break;
                            }
                        }
                    }
                }
                if (deleteMultipleObjectResult.getFailedObjects() != null && deleteMultipleObjectResult.getFailedObjects().size() > 0) {
                    retryCount++;
                    if (retryCount <= 5) {
                        List<String> failList = deleteMultipleObjectResult.getFailedObjects();
                        List<String> retryUrls = new ArrayList<>();
                        for (String item : failList) {
                            for (String url : keys) {
                                if (url.contains(item)) {
                                    retryUrls.add(url);
                                    break;
                                }
                            }
                        }
                        // Retries go back through deleteObjects with the original URLs, so the
                        // keys are parsed again and the new request is also asynchronous.
                        if (!retryUrls.isEmpty()) deleteObjects(retryUrls);
                    }
                }
                Log.d("deleteOssTempImg", "onSuccess:" + deleteMultipleObjectResult.getDeletedObjects() + " -------  \nfailList:" + deleteMultipleObjectResult.getFailedObjects());
            }

            @Override
            public void onFailure(DeleteMultipleObjectRequest deleteMultipleObjectRequest, ClientException clientException, ServiceException serviceException) {
                // A client or service failure resubmits the whole original list, including
                // non-http entries, which are removed locally again.
                retryCount++;
                if (retryCount <= 5) deleteObjects(keys);
                Log.d("deleteOssTempImg", "onFailure :" + keys);
            }
        });
    }

    private static class InstanceHolder {
        private static final OssFileDeleter instance = new OssFileDeleter();
    }
}
