// Stand-in for a document-tree file (obfuscated DocumentFile-like shape): one document of a tree
// the user granted, read through DocumentsContract and the ContentResolver. Queries use the
// Bundle form (API 26+), the one a DocumentsProvider answers.
package z;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    private final Context context;
    private final Uri treeUri;
    private final String documentId;
    private final Uri documentUri;

    private a_2(Context context, Uri treeUri, String documentId) {
        this.context = context;
        this.treeUri = treeUri;
        this.documentId = documentId;
        this.documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
    }

    /** The root document of a tree Uri (or the document a tree document Uri names). */
    public static a_2 a(Context context, Uri treeUri) {
        String id = DocumentsContract.isDocumentUri(context, treeUri)
                ? DocumentsContract.getDocumentId(treeUri)
                : DocumentsContract.getTreeDocumentId(treeUri);
        return new a_2(context, treeUri, id);
    }

    /** Display name. */
    public String b() {
        return queryString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
    }

    /** MIME type. */
    public String c() {
        return queryString(DocumentsContract.Document.COLUMN_MIME_TYPE);
    }

    /** The document's Uri. */
    public Uri d() {
        return documentUri;
    }

    /** Whether it is a directory. */
    public boolean e() {
        return DocumentsContract.Document.MIME_TYPE_DIR.equals(c());
    }

    /** The children; empty when the query gives nothing. */
    public a_2[] f() {
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, documentId);
        List<a_2> children = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(childrenUri,
                new String[] {DocumentsContract.Document.COLUMN_DOCUMENT_ID}, (Bundle) null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                children.add(new a_2(context, treeUri, cursor.getString(0)));
            }
        } catch (RuntimeException e) {
            // A revoked grant or a missing provider: treated as no children.
        }
        return children.toArray(new a_2[0]);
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
