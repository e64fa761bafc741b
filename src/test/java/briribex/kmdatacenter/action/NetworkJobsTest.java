/*
 * Robolectric tests that drive the account, cloud-file, share and conversion repositories against
 * DevServer, which is started once per class and reset before each test. Each test registers and
 * logs in with its own email, then passes the token string built from the login answer to later
 * calls. Observables are turned into plain values with blockingFirst, and refusals are read back
 * as HttpException through ignoreElements().blockingGet().
 */
package briribex.kmdatacenter.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.utils.ApiErrorMessages;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.request.ProgressSubscriber;
import briribex.kmdatacenter.bean.common.CloudFileBean;
import briribex.kmdatacenter.bean.request.ConvertFileBody;
import briribex.kmdatacenter.bean.response.ConvertOrOcrTaskListResponse;
import briribex.kmdatacenter.bean.response.LoginResponse;
import briribex.kmdatacenter.bean.response.MemberResponse;
import briribex.kmdatacenter.bean.response.ShareCloudFileResponse;
import briribex.kmdatacenter.bean.response.UploadFileResponse;
import devserver.DevServer;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;
import retrofit2.HttpException;

/**
 * The network jobs through the repositories against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    /**
     * Passed unchanged as the version argument of the share and upload calls.
     */
    private static final int VERSION = 20415082;
    private Application app;

    @BeforeClass
    public static void startServer() {
        DevServer.start();
    }

    @Before
    public void setUp() {
        DevServer.reset();
        // Main-thread work runs at once on the calling thread, so blockingFirst and
        // blockingSubscribe complete without the Android looper being run.
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // the plugin is process-wide: later tests need the real main thread again
        RxAndroidPlugins.reset();
    }

    /**
     * Registers with an empty first argument and a fixed password, expects code "201", logs in,
     * and joins token type and access token with one space; for type T and token abc the result is
     * "T abc".
     */
    private String registerAndLogin(String email) {
        BaseResponse<?> registered = RegisterRepository.getInstance(app).register("", email, "pw123456").blockingFirst();
        assertEquals("201", registered.getCode());
        LoginResponse login = LoginRepository.getInstance(app).login(email, "pw123456").blockingFirst().getData();
        return login.getAttributes().getToken_type() + " " + login.getAttributes().getAccess_token();
    }

    /**
     * First page of up to 50 entries of the folder.
     */
    private List<CloudFileBean> list(String token, String folder) {
        return CloudFilesRepository.getInstance(app).getCloudFiles(token, folder, 1, 50).blockingFirst().getData().getFiles();
    }

    @Test
    public void registerThenLoginGivesTheMember() {
        String token = registerAndLogin("net1@x.example");
        BaseResponse<MemberResponse> member = MemberRepository.getInstance().getMember(app, token, true).blockingFirst();
        assertEquals("200", member.getCode());
        assertEquals("net1@x.example", member.getData().getAttributes().getEmail());
    }

    @Test
    public void loginRefusalsGiveTheirMessages() {
        registerAndLogin("net2@x.example");
        // An unknown account and a wrong password each map to their own localized string through
        // the same parse path.
        assertEquals(app.getString(R.string.account_not_found), loginError("nobody@x.example", "pw123456"));
        assertEquals(app.getString(R.string.password_miss), loginError("net2@x.example", "wrong-pw"));
        // Registering the same email a second time must fail, and the refusal maps to the
        // already-registered message.
        HttpException again = (HttpException) RegisterRepository.getInstance(app)
                .register("", "net2@x.example", "pw123456").ignoreElements().blockingGet();
        assertEquals(app.getString(R.string.account_has_register), parse(again));
    }

    private String loginError(String email, String password) {
        // ignoreElements drops the success values, so blockingGet returns the terminal error
        // instead of throwing it; a successful login would give null here.
        return parse((HttpException) LoginRepository.getInstance(app).login(email, password).ignoreElements().blockingGet());
    }

    private String parse(HttpException e) {
        try {
            // Only 401 and 422 are accepted; the status code and raw error body then go to
            // ApiErrorMessages.parseError, and a failure reading the body is rethrown as an
            // AssertionError.
            assertTrue(e.code() == 401 || e.code() == 422);
            return ApiErrorMessages.parseError(app, e.code(), e.response().errorBody().string());
        } catch (java.io.IOException io) {
            throw new AssertionError(io);
        }
    }

    @Test
    public void uploadThenListShowsTheFileAndShareGivesLinkAndPassword() throws Exception {
        String token = registerAndLogin("net3@x.example");
        // The upload is sent to "/Docs/" with a trailing slash, but the listed file reports its
        // folder without it.
        CloudFileBean file = upload(token, "/Docs", "report.pdf");
        assertEquals("/Docs", file.getFolder());

        ShareCloudFileResponse share = ShareCloudFileRepository.getInstance(app)
                .shareCloudFile(token, file.getId(), VERSION).blockingFirst().getData();
        assertTrue(share.getSharing().getShare_link().startsWith("https://"));
        assertTrue(share.getSharing().getSecret().length() > 0);
    }

    @Test
    public void conversionMissionFinishesWithItsResultInTheCloud() throws Exception {
        String token = registerAndLogin("net4@x.example");
        DevServer.grantPoints("net4@x.example", 5);
        CloudFileBean file = upload(token, "/Books", "book.pdf");
        ConvertFileBody body = new ConvertFileBody(Collections.singletonList(new ConvertFileBody.ConvertFileBean(
                file.getDownload_link(), 100, "pdf", "docx", file.getId(), "book.pdf", "android")));
        // Submission answers with code "0", unlike the "201" of registration and the "200" of the
        // member lookup.
        BaseResponse<?> submitted = ConvertTaskRepository.getInstance(app).submitConvertFile(token, body).blockingFirst();
        assertEquals("0", submitted.getCode());

        ConvertOrOcrTaskListResponse tasks = new ConvertTaskListRepository()
                .getConvertOrOcrTaskList(app, token, "", 1, 20, false).blockingFirst().getData();
        // The task list is read right after submitting with no waiting, so the first mission's
        // first file must already show success.
        assertEquals("success", tasks.getMissions().get(0).getFiles().get(0).getStatus());
        // The converted file lands in "/Converted" under the same base name with the extension
        // changed from pdf to docx.
        assertEquals("book.docx", list(token, "/Converted").get(0).getFilename());
    }

    private CloudFileBean upload(String token, String folder, String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), "%PDF-1.4 small".getBytes());
        // A one-element array lets the anonymous subscriber hand its result back out; a failure
        // throws an AssertionError instead.
        final BaseResponse<?>[] result = new BaseResponse<?>[1];
        ProgressSubscriber<BaseResponse<UploadFileResponse>> sub = new ProgressSubscriber<BaseResponse<UploadFileResponse>>() {
            public void onProgress(int progress, long total) {
            }

            public void onResult(BaseResponse<UploadFileResponse> r) {
                result[0] = r;
            }

            public void onFailure(Throwable t) {
                throw new AssertionError(t);
            }
        };
        // The subscriber given to createUploadObservable is the same one subscribed here, so the
        // result lands in it.
        UploadFileRepository.getInstance(app).createUploadObservable(VERSION, token, folder + "/", "", file, sub).blockingSubscribe(sub);
        assertNotNull("the upload answers", result[0]);
        // the client keeps a folder listing for 15 minutes, whoever asks: each test lists its own folder
        List<CloudFileBean> files = list(token, folder);
        // The new file is taken as the first entry of the folder listing.
        assertEquals(name, files.get(0).getFilename());
        return files.get(0);
    }
}
