-- Version 2: app options and the sync library's default settings.
CREATE TABLE IF NOT EXISTS options (code TEXT PRIMARY KEY, value TEXT);
INSERT OR IGNORE INTO setting (code, value, type) VALUES ('ravsync_range', '1', NULL);
INSERT OR IGNORE INTO setting (code, value, type) VALUES ('ravsync_busyrange', '1', NULL);
INSERT OR IGNORE INTO setting (code, value, type) VALUES ('data_timeout', '2', NULL);
INSERT OR IGNORE INTO setting (code, value, type) VALUES ('connection_timeout', '1', NULL);
