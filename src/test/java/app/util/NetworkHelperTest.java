package app.util;

import static org.junit.Assert.assertEquals;

import com.bralazo.color.AppDataManager;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import contentserver.ContentServer;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkHelperTest {

    @Test
    public void configZipIsSentOnceThenNotModifiedForTheStoredEtag() throws Exception {
        ContentServer server = ContentServer.start(new File("content/server"), 0);
        try {
            String url = server.url() + "pic.zip";
            Response first = fetch(url);
            assertEquals(200, first.code());
            String etag = first.header("etag");
            first.close();
            // SplashActivity stores the ETag under the URL once the archive is unpacked.
            PrefsUtils.putValue(AppDataManager.getInstance().getContext(), url, etag);

            Response second = fetch(url);
            assertEquals(304, second.code());
            second.close();
        } finally {
            server.stop();
        }
    }

    private static Response fetch(String url) throws Exception {
        CompletableFuture<Response> result = new CompletableFuture<>();
        NetworkHelper.fetchWithEtag(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                result.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                result.complete(response);
            }
        });
        return result.get(20, TimeUnit.SECONDS);
    }
}
