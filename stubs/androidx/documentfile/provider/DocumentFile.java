// Stand-in for AndroidX's DocumentFile: one document of a tree the user granted, read through
// DocumentsContract and the ContentResolver. Queries use the Bundle form (API 26+), the one a
// DocumentsProvider answers; the library's own five-argument queries reach a DocumentsProvider
// unchanged under Robolectric, which refuses them.
package androidx.documentfile.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;

import java.util.ArrayList;
import java.util.List;

public class DocumentFile {

    private final Context context;
    private final Uri treeUri;
    private final String documentId;
    private final Uri documentUri;

    private DocumentFile(Context context, Uri treeUri, String documentId) {
        this.context = context;
        this.treeUri = treeUri;
        this.documentId = documentId;
        this.documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
    }

    /** The root document of a tree Uri (or the document a tree document Uri names). */
    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        String id = DocumentsContract.isDocumentUri(context, treeUri)
                ? DocumentsContract.getDocumentId(treeUri)
                : DocumentsContract.getTreeDocumentId(treeUri);
        return new DocumentFile(context, treeUri, id);
    }

    /** Display name. */
    public String getName() {
        return queryString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
    }

    /** MIME type. */
    public String getType() {
        return queryString(DocumentsContract.Document.COLUMN_MIME_TYPE);
    }

    /** The document's Uri. */
    public Uri getUri() {
        return documentUri;
    }

    /** Whether it is a directory. */
    public boolean isDirectory() {
        return DocumentsContract.Document.MIME_TYPE_DIR.equals(getType());
    }

    /** The children; empty when the query gives nothing. */
    public DocumentFile[] listFiles() {
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, documentId);
        List<DocumentFile> children = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(childrenUri,
                new String[] {DocumentsContract.Document.COLUMN_DOCUMENT_ID}, (Bundle) null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                children.add(new DocumentFile(context, treeUri, cursor.getString(0)));
            }
        } catch (RuntimeException e) {
            // A revoked grant or a missing provider: treated as no children.
        }
        return children.toArray(new DocumentFile[0]);
    }

    private String queryString(String column) {
        try (Cursor cursor = context.getContentResolver().query(documentUri,
                new String[] {column}, (Bundle) null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) return cursor.getString(0);
        } catch (RuntimeException e) {
            // A revoked grant or a missing provider: nothing known.
        }
        return null;
    }
}
