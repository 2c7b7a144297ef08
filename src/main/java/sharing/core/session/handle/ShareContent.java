package sharing.core.session.handle;

import java.io.Serializable;

/** What a share sheet shares (the sheet's callers hand it in; nothing reads its parts yet). */
public class ShareContent implements Serializable {
}
