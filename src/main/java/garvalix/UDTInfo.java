package garvalix;

/**
 * What the native udt library's Info() hands back about the stream's connection. Nothing in the
 * app reads its contents, so it holds no fields.
 */
public class UDTInfo {
}
