-- Start of the working day (StartCardDialogFragment through DatabaseHelper.runStartStopScript, type 0): {automezzoId} the chosen vehicle, {automezzoKm} its km, {lat}/{lon} the position (or "nd").
-- The day log gets a 'start' row, sent with the next sync; the vehicle keeps its last km.
INSERT INTO schedacarburante (agente_id, automezzo_id, data, tipo, descr, distanza, lat, lon, syncstate) VALUES ((SELECT userid FROM useraccount LIMIT 1), '{automezzoId}', strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime'), 'start', (SELECT descr FROM automezzo WHERE id = '{automezzoId}'), CAST('{automezzoKm}' AS INTEGER), '{lat}', '{lon}', 0);
UPDATE automezzo SET distanza = CAST('{automezzoKm}' AS INTEGER) WHERE id = '{automezzoId}' AND CAST('{automezzoKm}' AS INTEGER) > 0
