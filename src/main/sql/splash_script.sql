-- Run at every start: keeps the sync log to its last 500 rows.
DELETE FROM logsync WHERE id NOT IN (SELECT id FROM logsync ORDER BY id DESC LIMIT 500);
