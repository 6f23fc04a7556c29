// Stand-in for the host platform: a small working e-contract service ("hrcs", "IHRCSEContractService") in this JVM,
// serving signed documents over loopback HTTP.
package kd.hr.hbp.business.servicehelper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.sun.net.httpserver.HttpServer;

import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.model.econtract.SignReqParam;
import kd.hr.hbp.common.model.econtract.SignRespParam;

public class HRMServiceHelper {

    private static final AtomicLong CONTRACT_SEQ = new AtomicLong();
    /** Contract number to its signed document, null until the company has signed. */
    private static final Map<String, byte[]> SIGNED_DOCS = new ConcurrentHashMap<>();
    private static final byte[] UNSIGNED = new byte[0];
    private static volatile SignReqParam lastRequest;
    private static HttpServer server;

    /**
     * This stub serves only the hrcs e-contract service from within this JVM and throws for any
     * other app or service, unlike the platform helper, which dispatches the call to the named
     * app's service.
     */
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        if (!"hrcs".equals(appId) || !"IHRCSEContractService".equals(serviceName)) {
            throw new KDBizException("No such service: " + appId + "/" + serviceName);
        }
        SignReqParam request = (SignReqParam) args[0];
        lastRequest = request;
        if ("toSign".equals(methodName)) {
            readFile(request);
            String contractNo = String.format("EC%08d", CONTRACT_SEQ.incrementAndGet());
            SIGNED_DOCS.put(contractNo, UNSIGNED);
            return new SignRespParam(contractNo, Collections.emptyList());
        }
        String contractNo = (String) args[1];
        byte[] signedDoc = SIGNED_DOCS.get(contractNo);
        if ("signNew".equals(methodName)) {
            if (signedDoc == null) {
                throw new KDBizException("Unknown contract: " + contractNo);
            }
            SIGNED_DOCS.put(contractNo, readFile(request));
            return new SignRespParam(contractNo, Collections.singletonList(downloadUrl(contractNo)));
        }
        if ("getPrevAndDownNew".equals(methodName)) {
            if (signedDoc == null) {
                return null;
            }
            List<String> urls = new ArrayList<>();
            if (signedDoc != UNSIGNED) {
                urls.add(downloadUrl(contractNo));
            }
            return new SignRespParam(contractNo, urls);
        }
        throw new KDBizException("No such method: " + methodName);
    }

    /** Host side: the last request the e-contract service received. */
    public static SignReqParam getLastRequest() {
        return lastRequest;
    }

    /** The content of the request's one file, which must be readable. */
    private static byte[] readFile(SignReqParam request) {
        if (request.getFiles().size() != 1) {
            throw new KDBizException("Exactly one file to sign is needed, got " + request.getFiles().size());
        }
        try {
            return Files.readAllBytes(Paths.get(request.getFiles().get(0)[1]));
        } catch (IOException | RuntimeException e) {
            throw new KDBizException("Cannot read the file to sign: " + e.getMessage());
        }
    }

    /**
     * Download links point at a loopback HTTP server started in this JVM, not at the e-contract
     * provider the platform would return links from.
     */
    private static synchronized String downloadUrl(String contractNo) {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/contracts/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                byte[] body = SIGNED_DOCS.get(path.substring(path.lastIndexOf('/') + 1));
                boolean found = body != null && body != UNSIGNED;
                exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (found) {
                        out.write(body);
                    }
                }
            });
            // Started from a daemon thread, so the server's own thread is a daemon and lets the JVM end.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/contracts/" + contractNo;
    }
}
