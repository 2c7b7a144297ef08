/*
 * Empty interface with no members; BaseApi implements it, so every API class here is one.
 */
package api.request;

public interface ApiContract {
}
