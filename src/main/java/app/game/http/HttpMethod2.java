/*
 * Chooses query string, form body, or multipart upload in HttpRequest.executeRequest.
 */
package app.game.http;

public enum HttpMethod2 {
    GET, POST, FILE
}
