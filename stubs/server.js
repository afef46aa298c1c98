// Plain stand-in for the game server: the login and one-key register pages over HTTP and the
// chat over socket.io, on the one port given on the command line. Accounts live in memory.
const http = require('http');
const crypto = require('crypto');
const { Server } = require('socket.io');

const port = Number(process.argv[2] || 8080);
const accounts = new Map();
const chars = 'abcdefghijklmnopqrstuvwxyz0123456789';

function random(length) {
  let text = '';
  for (const byte of crypto.randomBytes(length)) text += chars[byte % chars.length];
  return text;
}

function login(form) {
  const account = form.get('account');
  if (!accounts.has(account)) return { ret: 1 };
  // tag 2 logs in from the one-key panel, where the player may have set a new password
  if (form.get('tag') === '2') accounts.set(account, form.get('password'));
  if (accounts.get(account) !== form.get('password')) return { ret: 1 };
  return { ret: 0, openid: account, openkey: accounts.get(account) };
}

const server = http.createServer((req, res) => {
  let body = '';
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', () => {
    let answer;
    if (req.method === 'POST' && req.url === '/userRegist/regeist.php') {
      const openid = random(8);
      accounts.set(openid, random(6));
      answer = { ret: 0, openid, openkey: accounts.get(openid) };
    } else if (req.method === 'POST' && req.url === '/userRegist/userLogin.php') {
      answer = login(new URLSearchParams(body));
    } else {
      res.writeHead(404).end();
      return;
    }
    res.writeHead(200, { 'Content-Type': 'application/json' }).end(JSON.stringify(answer));
  });
});

const io = new Server(server);
io.on('connection', (socket) => {
  socket.on('join', (user, room) => {
    socket.data.user = user;
    socket.data.room = room;
    socket.join(room);
  });
  socket.on('user message', (message) => {
    io.to(socket.data.room).emit('user message', { user: socket.data.user, message });
  });
  // the game server's feeds; here any client may send one
  socket.on('sysfeed', (feed) => io.to(socket.data.room).emit('sysfeed', feed));
  socket.on('leave', (user) => {
    io.to(socket.data.room).emit('leave', { user });
    socket.leave(socket.data.room);
  });
});

server.listen(port, '127.0.0.1', () => console.log(`game server on port ${port}`));
