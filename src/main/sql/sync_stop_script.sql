-- After a sync from the home screen (MainActivity through DatabaseHelper.runSyncScript "stop"), whatever its result.
INSERT INTO logsync (entitycode, datatime, logstate, loginfo, entitytype) VALUES ('SYNC', strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime'), 'stop', '', '')
