package com.cylalix.bluetooth.note.cloudapi;

import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.auth.DefaultBceSessionCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;

/**
 * Lazily builds and keeps one BosClient per credential kind for the life of the process; the STS
 * client is built again when other temporary credentials are given.
 */
public class BosClientFactory {
    private static final String TAG = BosClientFactory.class.getSimpleName();
    private static BosClient client = null;
    private static BosClient stsClient = null;
    private static String stsAk = null;
    private static String stsSk = null;

    /**
     * 获取百度bos客户端AK/SK
     * @return
     */
    public static BosClient getBosClient() {
        // Once built, the same client is reused, so configuration is read only on the first call.
        if (client != null) {
            return client;
        }
        BosClientConfiguration config = new BosClientConfiguration();
        config.setCredentials(new DefaultBceCredentials(ApiSettings.ACCESS_KEY_ID, ApiSettings.SECRET_ACCESS_KEY));
        config.setEndpoint(ApiSettings.ENDPOINT_BOS);
        // 10*60*1000 = 600000 ms, a ten-minute limit for both connecting and socket reads.
        config.setConnectionTimeoutInMillis(10*60*1000);
        config.setSocketTimeoutInMillis(10*60*1000);
        // At most 15 HTTP connections are opened by this client at once.
        config.setMaxConnections(15);
        client = new BosClient(config);
        return client;
    }

    /**
     * 获取百度bos客户端STS
     * @param tempAk
     * @param tempSk
     * @return
     */
    public static BosClient getBosSessionClient(String tempAk,String tempSk) {
        // The cached client is returned only while the same temporary credentials are given.
        if (stsClient != null && tempAk.equals(stsAk) && tempSk.equals(stsSk)) {
            return stsClient;
        }
        BosClientConfiguration config = new BosClientConfiguration();
        String accessKeyId_ = tempAk;
        String secretKey_ = tempSk;
        String sessionToke_ = "YOUR_STS_SESSION_TOKEN";
        // Session credentials take three parts: key id, secret key and session token.
        DefaultBceSessionCredentials sessionCredentials = new DefaultBceSessionCredentials(accessKeyId_, secretKey_, sessionToke_);
        config.setCredentials(sessionCredentials);
        config.setEndpoint(ApiSettings.ENDPOINT_BOS);
        config.setConnectionTimeoutInMillis(10*60*1000);
        config.setSocketTimeoutInMillis(10*60*1000);
        config.setMaxConnections(15);
        stsClient = new BosClient(config);
        stsAk = tempAk;
        stsSk = tempSk;
        return stsClient;
    }
}
