/*
 * Part of the stand-in for the school API server (see SchoolServer): the upload address
 * (Global.requestURL, "UploadServer/phone/upload"). It takes a multipart form whose file field is
 * "myFile", keeps the file in memory and answers {"fileUrl","bigUrl"} (JsonUtil.getFileUrl1; and
 * JsonUtil.getFileUrlBig, CSBService.getFileUrl2), both the path, below the base address, at which
 * it serves the file back.
 */
package stubs.server.school;

import stubs.server.Json;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.school.SchoolServer.Action;
import stubs.server.school.SchoolServer.Reply;
import stubs.server.school.SchoolServer.Req;

final class UploadApi {

	/** Stored files by name: {content type, bytes}. */
	private final Map<String, Object[]> files = new ConcurrentHashMap<String, Object[]>();

	void register(SchoolServer s) {
		s.route("POST", "UploadServer/phone/upload", false, new Action() {
			public Reply run(Req r) throws Exception {
				String ct = r.header("Content-Type");
				int b = ct == null ? -1 : ct.indexOf("boundary=");
				if (b < 0) {
					return Reply.status(400);
				}
				String boundary = ct.substring(b + 9).replace("\"", "").split(";")[0].trim();
				Object[] file = filePart(r.raw, boundary);
				if (file == null) {
					return Reply.status(400);
				}
				String name = UUID.randomUUID().toString() + (String) file[2];
				files.put(name, file);
				// a path below the base address: the screens show it as Global.baseURL + path
				String url = "UploadServer/files/" + name;
				return Reply.json(Json.obj("fileUrl", url, "bigUrl", url));
			}
		});
		// the file as it was uploaded; 404 when there is none by that name
		s.route("GET", "UploadServer/files/{name}", false, new Action() {
			public Reply run(Req r) {
				Object[] file = files.get(r.p("name"));
				return file == null ? Reply.status(404) : Reply.file((byte[]) file[1], (String) file[0]);
			}
		});
	}

	/** {content type, bytes, file-name ending} of the part named "myFile"; null when there is none. */
	private static Object[] filePart(byte[] body, String boundary) throws UnsupportedEncodingException {
		byte[] sep = ("--" + boundary).getBytes("ISO-8859-1");
		int start = indexOf(body, sep, 0);
		while (start >= 0) {
			int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			if (headEnd < 0) {
				return null;
			}
			int next = indexOf(body, sep, headEnd + 4);
			if (next < 0) {
				return null;
			}
			String head = new String(body, start, headEnd - start, "UTF-8");
			if (head.contains("name=\"myFile\"")) {
				String type = "application/octet-stream";
				String ending = "";
				for (String line : head.split("\r\n")) {
					if (line.toLowerCase().startsWith("content-type:")) {
						type = line.substring(13).trim();
					}
					int fn = line.indexOf("filename=\"");
					int dot = line.lastIndexOf('.');
					if (fn >= 0 && dot > fn) {
						ending = line.substring(dot, line.lastIndexOf('"')).replaceAll("[^.A-Za-z0-9]", "");
					}
				}
				byte[] data = new byte[next - 2 - (headEnd + 4)];
				System.arraycopy(body, headEnd + 4, data, 0, data.length);
				return new Object[] { type, data, ending };
			}
			start = next;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
