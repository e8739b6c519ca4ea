/*
 * Part of the back-end stand-in: the guest book. A restaurant's posts start from its sample data
 * (stubs/data/<rid>/guestbook.json, newest first) and are kept in the server's store, where the
 * posts and comments that the app adds go too. It answers v2/guestbook_list.php (page "page" of
 * the posts), guestbook_add_post.php (a multipart post, with an optional "image" that is then
 * served at files/<rid>/guestbook_<pid>.jpg), guestbook_comments.php (page "page" of the comments
 * of post "pid") and guestbook_add_comment.php (gives back the post's comment count).
 */
package com.belvinor.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Duration;
import java.time.Instant;

public class GuestbookEndpoints {
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final int PAGE_SIZE = 5;

	public static void register(BackendServer server) {
		server.register("v2/guestbook_list.php", new BackendServer.Endpoint() {
			public BackendServer.Response handle(BackendServer.Request request) throws Exception {
				ObjectNode book = guestbook(request);
				synchronized (book) {
					ArrayNode posts = MAPPER.createArrayNode();
					for (JsonNode post : book.get("posts")) {
						ObjectNode item = posts.addObject().setAll((ObjectNode) post);
						item.remove("comments");
						item.remove("time");
						item.put("post_duration", duration(post.get("time").asText()));
						item.put("comment_cnt", String.valueOf(post.get("comments").size()));
					}
					ObjectNode answer = page(posts, request.param("page"), "posts");
					answer.put("version", book.get("version").asText());
					return json(answer);
				}
			}
		});
		server.register("v2/guestbook_add_post.php", new BackendServer.Endpoint() {
			public BackendServer.Response handle(BackendServer.Request request) throws Exception {
				String error = checkUser(request);
				if (error != null) {
					return json(answer("0", "", error));
				}
				ObjectNode book = guestbook(request);
				synchronized (book) {
					ArrayNode posts = (ArrayNode) book.get("posts");
					int pid = 1;
					for (JsonNode post : posts) {
						pid = Math.max(pid, post.get("pid").asInt() + 1);
					}
					ObjectNode post = newEntry(request).put("pid", String.valueOf(pid));
					post.put("latitude", request.param("Latitude")).put("longitude", request.param("Longitude"));
					byte[] image = request.files.get("image");
					if (image != null) {
						String path = "files/" + request.param("rid") + "/guestbook_" + pid + ".jpg";
						request.server.store.put(path, image);
						post.put("image_url", "http://localhost:" + request.server.getPort() + "/" + path);
					}
					post.putArray("comments");
					posts.insert(0, post);
					changed(book);
				}
				return json(answer("1", "Your post has been added.", ""));
			}
		});
		server.register("v2/guestbook_comments.php", new BackendServer.Endpoint() {
			public BackendServer.Response handle(BackendServer.Request request) throws Exception {
				ObjectNode book = guestbook(request);
				synchronized (book) {
					ObjectNode post = findPost(book, request.param("pid"));
					if (post == null) {
						return json(answer("0", "", "No such post"));
					}
					ArrayNode comments = MAPPER.createArrayNode();
					for (JsonNode comment : post.get("comments")) {
						ObjectNode item = comments.addObject().setAll((ObjectNode) comment);
						item.remove("time");
						item.put("comment_duration", duration(comment.get("time").asText()));
					}
					return json(page(comments, request.param("page"), "comments"));
				}
			}
		});
		server.register("v2/guestbook_add_comment.php", new BackendServer.Endpoint() {
			public BackendServer.Response handle(BackendServer.Request request) throws Exception {
				String error = checkUser(request);
				ObjectNode book = guestbook(request);
				synchronized (book) {
					ObjectNode post = findPost(book, request.param("pid"));
					if (error != null || post == null) {
						return json(answer("0", "", error != null ? error : "No such post"));
					}
					ArrayNode comments = (ArrayNode) post.get("comments");
					int cid = 1;
					for (JsonNode comment : comments) {
						cid = Math.max(cid, comment.get("cid").asInt() + 1);
					}
					comments.insert(0, newEntry(request).put("cid", String.valueOf(cid)));
					changed(book);
					return json(answer("1", "Your comment has been added.", "").put("comment_cnt", String.valueOf(comments.size())));
				}
			}
		});
	}

	/** The restaurant's guest book: its sample posts at first, then as the app changed it. */
	static ObjectNode guestbook(BackendServer.Request request) throws Exception {
		synchronized (request.server.store) {
			String key = "guestbook/" + request.param("rid");
			ObjectNode book = (ObjectNode) request.server.store.get(key);
			if (book == null) {
				String text = request.restaurantFile("guestbook.json");
				book = text == null ? MAPPER.createObjectNode() : (ObjectNode) MAPPER.readTree(text);
				if (!book.has("posts")) {
					book.putArray("posts");
				}
				book.put("version", book.path("version").asInt(1));
				request.server.store.put(key, book);
			}
			return book;
		}
	}

	/** A change to the posts gives the guest book a new version, so that cached copies are renewed. */
	static void changed(ObjectNode book) {
		book.put("version", book.get("version").asInt() + 1);
	}

	static ObjectNode findPost(ObjectNode book, String pid) {
		for (JsonNode post : book.get("posts")) {
			if (post.get("pid").asText().equals(pid)) {
				return (ObjectNode) post;
			}
		}
		return null;
	}

	/** A post or comment from the sender's fields, made now. */
	static ObjectNode newEntry(BackendServer.Request request) {
		ObjectNode entry = MAPPER.createObjectNode();
		entry.put("description", request.param("Description"));
		entry.put("user_name", request.param("Username"));
		entry.put("user_id", request.param("UserID"));
		entry.put("user_image_url", request.param("UserImageUrl"));
		entry.put("time", Instant.now().toString());
		return entry;
	}

	/** Why a post or comment can't be taken; null when it can. */
	static String checkUser(BackendServer.Request request) {
		if (isEmpty(request.param("rid")) || isEmpty(request.param("Description"))) {
			return "Please enter a description.";
		}
		return isEmpty(request.param("UserID")) ? "Please log in first." : null;
	}

	static boolean isEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}

	/** Page "page" (from 1) of the items, with the page numbers. */
	static ObjectNode page(ArrayNode items, String page, String name) {
		int current = isEmpty(page) ? 1 : Integer.parseInt(page);
		ObjectNode answer = MAPPER.createObjectNode();
		answer.put("current_page", String.valueOf(current));
		answer.put("total_pages", String.valueOf((items.size() + PAGE_SIZE - 1) / PAGE_SIZE));
		ArrayNode list = answer.putArray(name);
		for (int i = (current - 1) * PAGE_SIZE; i >= 0 && i < Math.min(items.size(), current * PAGE_SIZE); i++) {
			list.add(items.get(i));
		}
		return answer;
	}

	static ObjectNode answer(String errorCode, String msg, String errorMessage) {
		return MAPPER.createObjectNode().put("error_code", errorCode).put("msg", msg).put("error_message", errorMessage);
	}

	static BackendServer.Response json(ObjectNode answer) {
		return BackendServer.Response.json(answer.toString());
	}

	/** How long ago the time was, in words. */
	static String duration(String time) {
		long minutes = Duration.between(Instant.parse(time), Instant.now()).toMinutes();
		if (minutes < 1) {
			return "Just now";
		} else if (minutes < 60) {
			return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
		} else if (minutes < 24 * 60) {
			return minutes / 60 + (minutes < 120 ? " hour ago" : " hours ago");
		}
		return minutes / (24 * 60) + (minutes < 48 * 60 ? " day ago" : " days ago");
	}
}
