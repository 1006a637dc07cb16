-- Schema of the signature database android.db that the update server hands out and Engine reads.
-- signature: the file's CRC-64 as a signed long, meta: category id << 26 | name id.
CREATE TABLE malware_signatures (signature INTEGER PRIMARY KEY, meta INTEGER NOT NULL);
CREATE TABLE malware_names (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE malware_categories (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
