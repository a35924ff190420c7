// Stand-in for the stage runtime's HTTP response (worker.*, which can't be had).
package worker;

public class ApiResponse {
    private final long code;
    private final String contentType;
    private final String body;
    private String header;

    public ApiResponse(long code, String contentType, String header, String body) {
        this.code = code;
        this.contentType = contentType;
        this.header = header;
        this.body = body;
    }

    public long getCode() {
        return code;
    }

    public String getContentType() {
        return contentType;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getBody() {
        return body;
    }
}
