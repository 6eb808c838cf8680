-- Before a sync from the home screen (MainActivity through DatabaseHelper.runSyncScript "start"): {save} the state of the working day (1 started, 0 not), {lat}/{lon} the position (or "nd").
INSERT INTO logsync (entitycode, datatime, logstate, loginfo, entitytype) VALUES ('SYNC', strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime'), 'start', '{lat} {lon}', '{save}')
