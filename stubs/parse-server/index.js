// Stand-in for the hosted Parse backend the app was written for: a real Parse Server on
// PostgreSQL (+PostGIS), listening on 127.0.0.1 only. Push delivery (GCM) is a device service:
// each push is recorded with its target installations in a JSON-lines file, nothing is sent.
process.env.PARSE_SERVER_LOGS_FOLDER ||= 'null'; // else parse-server creates ./logs at require time
const fs = require('fs');
const express = require('express');
const { ParseServer } = require('parse-server');

const PORT = Number(process.env.PORT || 1337);
const APP_ID = process.env.PARSE_APP_ID || 'YOUR_PARSE_APPLICATION_ID';
const CLIENT_KEY = process.env.PARSE_CLIENT_KEY || 'YOUR_PARSE_CLIENT_KEY';
const MASTER_KEY = process.env.PARSE_MASTER_KEY || 'local-dev-master-key';
const DATABASE_URI = process.env.DATABASE_URI || 'postgres://postgres@127.0.0.1:5433/parse';
const PUSH_LOG = process.env.PUSH_LOG || `${__dirname}/pushes.jsonl`;
const SERVER_URL = `http://127.0.0.1:${PORT}/parse`;

const recordingPushAdapter = {
  getValidPushTypes: () => ['android', 'gcm'],
  send(body, installations) {
    fs.appendFileSync(PUSH_LOG, JSON.stringify({
      at: new Date().toISOString(),
      body,
      installationIds: installations.map(i => i.installationId),
    }) + '\n');
    return Promise.resolve(installations.map(i => ({
      transmitted: true,
      device: { deviceType: i.deviceType, deviceToken: i.deviceToken },
    })));
  },
};

// States and cities of the countries other than India (the app bundles India's own), loaded
// once when the State class is empty.
async function seed() {
  const headers = { 'X-Parse-Application-Id': APP_ID, 'X-Parse-Master-Key': MASTER_KEY, 'Content-Type': 'application/json' };
  const count = await fetch(`${SERVER_URL}/classes/State?count=1&limit=0`, { headers }).then(r => r.json());
  if (count.count > 0) return;
  const data = JSON.parse(fs.readFileSync(`${__dirname}/seed.json`, 'utf8'));
  for (const [className, rows] of Object.entries(data)) {
    for (const row of rows) {
      const res = await fetch(`${SERVER_URL}/classes/${className}`, { method: 'POST', headers, body: JSON.stringify(row) });
      if (!res.ok) throw new Error(`seeding ${className} failed: ${res.status} ${await res.text()}`);
    }
  }
}

async function main() {
  const server = new ParseServer({
    appId: APP_ID,
    clientKey: CLIENT_KEY,
    masterKey: MASTER_KEY,
    masterKeyIps: ['127.0.0.1', '::1'],
    databaseURI: DATABASE_URI,
    serverURL: SERVER_URL,
    logLevel: 'error',
    allowClientClassCreation: true, // the app creates Donor, DonationRequest, ... with the client key
    push: { adapter: recordingPushAdapter },
    cloud: Parse => {
      // Parse Server only pushes to installations with a deviceToken; with no GCM here none
      // gets one, so each installation is given a stand-in token.
      Parse.Cloud.beforeSave('_Installation', req => {
        if (!req.object.get('deviceToken') && req.object.get('installationId')) {
          req.object.set('deviceToken', `local-${req.object.get('installationId')}`);
        }
      });
      // The Postgres adapter cannot match {channels: "x"} (array contains scalar); {$in: ["x"]} it can.
      Parse.Cloud.beforeFind('_Installation', req => {
        const channels = req.query.toJSON().where?.channels;
        if (typeof channels === 'string') req.query.containedIn('channels', [channels]);
      });
    },
  });
  await server.start();

  const app = express();
  // The hosted service let clients send pushes; Parse Server wants the master key. Only a push
  // carrying this app's id and client key gets it.
  app.post('/parse/push', (req, res, next) => {
    if (req.get('X-Parse-Application-Id') === APP_ID && req.get('X-Parse-Client-Key') === CLIENT_KEY) {
      req.headers['x-parse-master-key'] = MASTER_KEY;
    }
    next();
  });
  app.use('/parse', server.app);
  app.listen(PORT, '127.0.0.1', async () => {
    await seed();
    console.log(`parse-server listening on ${SERVER_URL}`);
  });
}

main().catch(err => { console.error(err); process.exit(1); });
